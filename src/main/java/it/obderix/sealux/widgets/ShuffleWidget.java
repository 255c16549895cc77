package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a shuffle button
 */
public class ShuffleWidget extends ArcaWidget {

	/**
	 * Reuses the push-button layout, as the repeat and toggle widgets also do.
	 */
	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		pbutton = infalter.inflate(R.layout.widget_pushbutton, null);
		return pbutton;
	}

}

package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a repeat button
 */
public class RepeatWidget extends ArcaWidget {

	/**
	 * Reuses the plain push-button layout. No repeat-specific layout is inflated here.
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

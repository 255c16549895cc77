package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a push button
 */
public class PushButtonWidget extends ArcaWidget {

	/**
	 * Inflates the same push-button layout as PButtonWidget, with no parent view.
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

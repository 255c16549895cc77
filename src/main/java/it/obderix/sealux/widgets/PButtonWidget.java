package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a push button
 */
public class PButtonWidget extends ArcaWidget {

	/**
	 * Shares the push-button layout with the push button, repeat, shuffle and toggle widgets.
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

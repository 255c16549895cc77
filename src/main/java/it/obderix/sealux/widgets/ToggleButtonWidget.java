package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a toggle button
 */
public class ToggleButtonWidget extends ArcaWidget {

	/**
	 * Uses the push-button layout. No separate toggle layout is inflated here.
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

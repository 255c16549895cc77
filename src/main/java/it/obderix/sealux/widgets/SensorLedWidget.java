package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a sensor LED
 */
public class SensorLedWidget extends ArcaWidget {

	/**
	 * Uses the generic image layout shared with PowerWidget rather than a dedicated layout.
	 */
	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		pbutton = infalter.inflate(R.layout.widget_image, null);
		return pbutton;
	}

}

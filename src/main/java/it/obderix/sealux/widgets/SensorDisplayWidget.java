package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a sensor display
 */
public class SensorDisplayWidget extends ArcaWidget {

	/**
	 * Returns a newly inflated sensor display view on every call, never attached to a parent.
	 */
	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		pbutton = infalter.inflate(R.layout.widget_sensordisplay, null);
		return pbutton;
	}

}

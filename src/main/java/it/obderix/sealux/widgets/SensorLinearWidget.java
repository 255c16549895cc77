package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a linear sensor
 */
public class SensorLinearWidget extends ArcaWidget {

	/**
	 * Inflates the linear sensor layout unattached. Settings are not consulted when choosing it.
	 */
	@Override
	protected View createView(){
		View sensorlinear = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		sensorlinear = infalter.inflate(R.layout.widget_sensorlinear, null);
		return sensorlinear;
	}

}

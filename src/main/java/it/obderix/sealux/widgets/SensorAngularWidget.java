package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents an angular sensor
 */
public class SensorAngularWidget extends ArcaWidget {

	/**
	 * Inflates the angular sensor layout unattached. The caller decides where it is placed.
	 */
	@Override
	protected View createView(){
		View sensorangular = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		sensorangular = infalter.inflate(R.layout.widget_sensorangular, null);
		return sensorangular;
	}

}

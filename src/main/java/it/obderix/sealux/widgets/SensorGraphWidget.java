package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a sensor graph
 */
public class SensorGraphWidget extends ArcaWidget {

	/**
	 * Inflates the graph layout unattached. No settings influence which layout is chosen.
	 */
	@Override
	protected View createView(){
		View sensorgraph = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		sensorgraph = infalter.inflate(R.layout.widget_sensorgraph, null);
		return sensorgraph;
	}

}

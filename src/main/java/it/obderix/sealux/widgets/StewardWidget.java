package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a steward widget
 */
public class StewardWidget extends ArcaWidget {

	/**
	 * Inflates the steward layout unattached. Each call produces a new view instance.
	 */
	@Override
	protected View createView(){
		View steward = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		steward = infalter.inflate(R.layout.widget_steward, null);
		return steward;
	}

}

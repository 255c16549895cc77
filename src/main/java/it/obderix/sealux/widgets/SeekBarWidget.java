package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a seekbar
 */
public class SeekBarWidget extends ArcaWidget {

	/**
	 * Inflates the seekbar layout with no parent, so root layout params are not applied.
	 */
	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		pbutton = infalter.inflate(R.layout.widget_seekbar, null);
		return pbutton;
	}

}

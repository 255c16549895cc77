package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a volume seekbar
 */
public class SimpleVolumeWidget extends ArcaWidget {

	/**
	 * Inflates the simple volume layout, which is distinct from the plain seekbar layout, without
	 * a parent.
	 */
	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		pbutton = infalter.inflate(R.layout.widget_simplevolume, null);
		return pbutton;
	}

}

/*
 * Builds the power button's view by inflating the shared generic image layout, without reading any
 * widget settings.
 */
package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a power button
 */
public class PowerWidget extends ArcaWidget {

	@Override
	protected View createView(){
		View pbutton = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		pbutton = infalter.inflate(R.layout.widget_image, null);
		return pbutton;
	}

}

package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents the power state of an amplifier zone
 */
public class AmpPowerWidget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_pushbutton, null);
	}

}

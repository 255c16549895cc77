package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents the volume of an amplifier zone as a label
 */
public class AmpVolumeDisplayWidget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_sensordisplay, null);
	}

}

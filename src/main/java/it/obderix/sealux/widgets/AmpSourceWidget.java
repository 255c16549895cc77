package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents an amplifier source button
 */
public class AmpSourceWidget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_pushbutton, null);
	}

}

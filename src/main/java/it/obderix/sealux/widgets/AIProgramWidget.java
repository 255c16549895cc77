package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents an alarm program; a tap opens its popup
 */
public class AIProgramWidget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_image, null);
	}

}

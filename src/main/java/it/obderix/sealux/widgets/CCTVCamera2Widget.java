package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a camera watched through the server's proxy
 */
public class CCTVCamera2Widget extends ArcaWidget {

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_cctvcamera, null);
	}

}

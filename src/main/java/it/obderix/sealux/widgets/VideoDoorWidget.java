package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a video door camera
 */
public class VideoDoorWidget extends ArcaWidget {

	/**
	 * The video door view reuses the CCTV camera layout rather than a layout of its own.
	 */
	@Override
	protected View createView(){
		View videodoor = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		videodoor = infalter.inflate(R.layout.widget_cctvcamera, null);
		return videodoor;
	}

}

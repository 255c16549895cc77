package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a camera streamed over HTTP
 */
public class CCTVCameraWidget extends ArcaWidget {

	/** JPEG quality asked of the camera when the settings give none. */
	public static final int DEFAULT_QUALITY = 7;
	/** Frame size in pixels asked of the camera when the settings give none. */
	public static final int DEFAULT_FRAME_WIDTH = 300;
	public static final int DEFAULT_FRAME_HEIGHT = 300;

	@Override
	protected View createView(){
		return LayoutInflater.from(mContext).inflate(R.layout.widget_cctvcamera, null);
	}

}

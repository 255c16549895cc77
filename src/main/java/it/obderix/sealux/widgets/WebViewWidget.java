package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a web view
 */
public class WebViewWidget extends ArcaWidget {

	/**
	 * Inflates the web view layout with no parent, so root layout params are not applied.
	 */
	@Override
	protected View createView(){
		View webview = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		webview = infalter.inflate(R.layout.widget_webview, null);
		return webview;
	}

}

package it.obderix.sealux.widgets;

import android.view.LayoutInflater;
import android.view.View;

import it.obderix.arca.R;

/**
 * Class that represents a notifications button
 */
public class NotificationdWidget extends ArcaWidget {

	/**
	 * Inflated without a parent, so the root layout params of the layout are not applied here.
	 */
	@Override
	protected View createView(){
		View notification = null;
		LayoutInflater infalter = LayoutInflater.from(mContext);
		// load layout for this widget
		notification = infalter.inflate(R.layout.widget_notificationbutton, null);
		return notification;
	}

}

package it.obderix.sealux.events;

import android.widget.Button;

import it.obderix.sealux.widgets.ArcaWidget;

/**
 * Describe the event used to set the popup panel and the origin button used to open that popup.
 */
public class PopupWidgetEvent {
	/**
	 * Both references are held exactly as given; nothing here checks them for null.
	 */
	public ArcaWidget widget;
	public Button button;

    public PopupWidgetEvent(ArcaWidget widget, Button button) {
        this.widget = widget;
        this.button = button;
    }
}

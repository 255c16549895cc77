package it.obderix.sealux.events;

/**
 * Notify user of new actions to be done. (new dialogs, monitor, ...)
 */
public class NotificationObjectsUpdate {
	/**
	 * Carries no data; receivers get nothing but the event type.
	 */
	public NotificationObjectsUpdate () {}
}

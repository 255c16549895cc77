/*
 * The alert text fields default to empty strings and the auto dismiss time to 0, and the sender
 * fills them in.
 */
package it.obderix.sealux.events;

public class OpenAlertEvent {

	public String title 		= "";
	public String message 		= "";
	public String dismissTxt 	= "";
	public int autoDismissTime  = 0;
	
	public OpenAlertEvent() {}

}

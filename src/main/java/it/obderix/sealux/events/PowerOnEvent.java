package it.obderix.sealux.events;

/** It's a simple event used to notify to the system the activation of a client. It expects a boolean
 * that indicates the power status of the client: true = on, false = off.
 */

public class PowerOnEvent {
	
	/**
	 * The default true is always overwritten, since the only constructor sets this field.
	 */
	private boolean isPowerOn = true;
	
	public PowerOnEvent(boolean isPowerOn){
		this.isPowerOn = isPowerOn;
	}
	
	public boolean isPowerOn(){
		return isPowerOn;
	}
}

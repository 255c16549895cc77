/*
 * Event carrying a single uuid string, set once at construction.
 */
package it.obderix.sealux.events.alarmsystem;

public class AlarmSystemUpdate {

	private String uuid;

	public AlarmSystemUpdate(String uuid) {
		this.uuid = uuid;
	}
	
	public String getUuid() {
		return this.uuid;
	}

}

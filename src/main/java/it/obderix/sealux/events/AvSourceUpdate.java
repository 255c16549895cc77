/*
 * Carries a zone id and a source number set in the constructor; the no-arg form leaves both at 0.
 */
package it.obderix.sealux.events;

public class AvSourceUpdate {
    private int zoneID;
	private int source;

	public AvSourceUpdate() { }
	
	public AvSourceUpdate(int zoneID, int source) {
        this.zoneID = zoneID;
        this.source = source;
	}
	
	public int getZoneID() {
		return zoneID;
	}

	public int getSource() {
		return source;
	}

}

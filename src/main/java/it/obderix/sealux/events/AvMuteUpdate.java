/*
 * Carries a zone id and a mute flag; the no-arg constructor leaves the zone at 0 and mute false.
 */
package it.obderix.sealux.events;

public class AvMuteUpdate {
	private int zoneID;
	private boolean isMute;

	public AvMuteUpdate() {	}

	public AvMuteUpdate(int avZid, boolean isMute) {
		this.zoneID = avZid;
		this.isMute = isMute;
	}

	public int getZoneID() {
		return zoneID;
	}

	public boolean isMute() {
		return isMute;
	}
}

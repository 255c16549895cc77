package it.obderix.sealux.events;

/**
 * Base class that describes event allowing to change the current visualized area.
 */
public class ChangeAreaEvent {

	/**
	 * The area id is held as a String and passed through unchanged.
	 */
	private String areaID;
	
	public ChangeAreaEvent(String areaID) {
		this.areaID = areaID;
	}
	
	public String getAreaID () {
		return this.areaID;
	}
}

/*
 * Sensor record that passes the common sensor fields to its parent and keeps a wireless flag plus
 * two mode values of its own.
 */
package it.obderix.sealux.objects;

public class AISensor extends SensorObject {

	private boolean wireless;
	private long mode;
	private long modes;
	
	public AISensor() {
		
	}

	public AISensor(Area area, int id, String name, String desc, String type, float value, long mode, long modes, boolean wireless) {
		super(area, id, name, type, desc, value);
		this.wireless = wireless;
		this.mode = mode;
		this.modes = modes;
	}

	public boolean isWireless() {
		return wireless;
	}
}

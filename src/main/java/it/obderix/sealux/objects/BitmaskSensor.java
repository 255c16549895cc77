/*
 * Sensor record that keeps a threshold, a position list and a description list as raw strings
 * beside the common sensor fields.
 */
package it.obderix.sealux.objects;

public class BitmaskSensor extends SensorObject {

	String threshold, posList, descList;
	
	public BitmaskSensor() {
		
	}

	public BitmaskSensor(Area area, int id, String name, String desc, String type, float value, String threshold, String posList, String descList) {
		super(area, id, name, type, desc, value);
		this.threshold = threshold;
		this.posList = posList;
		this.descList = descList;
	}
	
}

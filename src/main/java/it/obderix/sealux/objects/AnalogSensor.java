/*
 * Sensor record that adds a value range, a second min/max pair and a unit string to the common
 * sensor fields, exposed through getters only.
 */
package it.obderix.sealux.objects;

public class AnalogSensor extends SensorObject {

	float min, max, minT, maxT;
	String unit;
	
	public AnalogSensor() {
		
	}

	public AnalogSensor(Area area, int id, String name, String desc, String type, float value, float min, float max,
			float minT, float maxT, String unit) {
		super(area, id, name, type, desc, value);
		this.min = min;
		this.max = max;
		this.minT = minT;
		this.maxT = maxT;
		this.unit = unit;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public float getMinT() {
		return minT;
	}

	public float getMaxT() {
		return maxT;
	}

	public String getUnit() {
		return unit;
	}
}

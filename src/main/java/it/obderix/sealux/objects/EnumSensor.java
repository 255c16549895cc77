/*
 * Sensor object that keeps its value, description, minimum and maximum lists as raw strings beside
 * the fields it hands to SensorObject.
 */
package it.obderix.sealux.objects;

public class EnumSensor extends SensorObject {

    String valueList;
    String descList;
    String minList;
    String maxList;

    public EnumSensor() {
        super();
    }

    /**
     * The super call reorders parameters, swapping hms and sensorType, and maxList comes before
     * minList here.
     */
    public EnumSensor(Area area, int oid, String desc, String hms, String sensorType, float sensorPrecision, String valueList, String descList, String maxList, String minList)
    {
        super(area, oid, desc, sensorType, hms, sensorPrecision);
        this.valueList = valueList;
        this.descList = descList;
        this.minList = minList;
        this.maxList = maxList;
    }

}

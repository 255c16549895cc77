/*
 * YasObject subtype that holds a sensor's type string, its UUID and its latest float reading,
 * which setValue overwrites.
 */
package it.obderix.sealux.objects;

public class SensorObject extends YasObject {
    String objType;
    float value;
    private String uuid;

    public SensorObject() {

    }

    public SensorObject(Area _area, int _oid, String _name, String uuid, String _objType, float _value) {
        super(_area, _oid, _name);
        this.uuid = uuid;
        value = _value;
        objType = _objType;
    }

    public String getUUID() {
        return uuid;
    }

    public void setValue(float _value) {
        value = _value;
    }

    public float getValue() { return value; }
    public String getObjType() {
        return objType;
    }
}

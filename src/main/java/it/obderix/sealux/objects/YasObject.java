/*
 * Base for area-bound objects. It holds the area's id, a numeric id returned by getOid, and a
 * description unescaped from the parentOid argument. quickAction does nothing and getIntValue
 * returns 0 unless a subclass overrides them.
 */
package it.obderix.sealux.objects;

import org.apache.commons.lang3.StringEscapeUtils;

public class YasObject {
    int areaId;
    int yasId;
    String desc;

    public YasObject() {}

    public YasObject(Area area, int dbOid, String parentOid) {
        this.areaId = area.getAreaId();
        this.yasId = dbOid;
        this.desc = StringEscapeUtils.unescapeJava(parentOid);
    }

    public int getOid() {
        return yasId;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getDesc() {
        return desc;
    }

    public void quickAction(){}

    public int getIntValue(){ return 0; }
}

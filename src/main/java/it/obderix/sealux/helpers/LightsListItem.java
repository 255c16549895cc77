/*
 * Holds a zone together with an array of objects. Both getters return the stored references as
 * they are.
 */
package it.obderix.sealux.helpers;

import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.objects.ZoneDetailed;

public class LightsListItem {

    private ZoneDetailed zd;
    private YasObject[] yasObjects;

    public LightsListItem(ZoneDetailed zd, YasObject[] yasObjects) {
        this.zd = zd;
        this.yasObjects = yasObjects;
    }

    public ZoneDetailed getZd() {
        return zd;
    }

    public YasObject[] getYasObjects() {
        return yasObjects;
    }
}

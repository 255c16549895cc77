/*
 * Pairs one ZoneDetailed with an array of YasObjects, both set at construction and exposed through
 * getters.
 */
package it.obderix.sealux.helpers;

import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.objects.ZoneDetailed;

/**
 * Wrapper pairing a ZoneDetailed object with its YasObjects
 */
public class CurtainsListItem {

    private ZoneDetailed zd;
    private YasObject[] yasObjects;

    public CurtainsListItem(ZoneDetailed zd, YasObject[] yasObjects)
    {
        this.zd = zd;
        // The caller's array is kept as is, not copied, so later changes to it show through the
        // getter.
        this.yasObjects = yasObjects;
    }

    public ZoneDetailed getZd() {
        return zd;
    }

    public YasObject[] getYasObjects() {
        return yasObjects;
    }
}

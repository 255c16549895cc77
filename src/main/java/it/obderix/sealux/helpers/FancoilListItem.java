package it.obderix.sealux.helpers;

import it.obderix.sealux.objects.YasObject;
import it.obderix.sealux.objects.ZoneDetailed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class wrapping:
 * - the ZoneDetailed object into which a given set of YasObjects is nested
 * - a set of YasObjects (the set of children for the "parent" ZoneDetailed object)
 *
 *
 */
public class FancoilListItem {

    private ZoneDetailed zd;
    private ArrayList<YasObject> yasObjects;

    public FancoilListItem(ZoneDetailed _zd, YasObject[] objs) {
        zd = _zd;
        // Copies into a new list, so adding to or removing from it leaves the caller's array
        // untouched; objs must not be null.
        yasObjects = new ArrayList<>(Arrays.asList(objs));
    }

    public ZoneDetailed getZd() {
        return zd;
    }

    public ArrayList<YasObject> getYasObjects() {
        return yasObjects;
    }
}

/*
 * Carries a zone id, a terminal id, a volume and a flag, all set once in the constructor and read
 * through getters.
 */
package it.obderix.sealux.events;

public class AvVolUpdate {
    private int zoneID;
    private int avTid;
    private float volume;
    private boolean inDB;

    /**
     * Leaves both ids and the volume at zero and the flag false.
     */
    public AvVolUpdate() {
    }

    public AvVolUpdate(int zoneID, int avTid, float volume, boolean inDB) {
        this.zoneID = zoneID;
        this.avTid = avTid;
        this.volume = volume;
        this.inDB = inDB;
    }

    public int getZoneID() {
        return zoneID;
    }

    public int getAVTid() {
        return avTid;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isInDB() {
        return inDB;
    }

}

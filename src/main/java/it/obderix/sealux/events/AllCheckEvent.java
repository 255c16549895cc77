/*
 * Signals a check state for a whole group of objects; objectType holds one of the type codes
 * declared here, 1, 2 or 3.
 */
package it.obderix.sealux.events;

public class AllCheckEvent {
    public boolean isChecked;

    public static int CURTAIN_TYPE = 1;
    public static int LIGHT_TYPE = 2;
    public static int FANCOIL_TYPE = 3;

    public int objectType; // curtains, ...

    public AllCheckEvent(boolean isChecked, int objectType) {
        this.isChecked = isChecked;
        this.objectType = objectType;
    }
}

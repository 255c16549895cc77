/*
 * Mutable pair of an alarm unit identifier and a profile index.
 */
package it.obderix.sealux.helpers.alarmsystems;

public class AlarmProgramID {

    public String alarmUnitID;
    public int alarmProfileIdx;

    public AlarmProgramID() {
    }

}

/*
 * Lists the fancoil operating modes, each pairing a numeric protocol id and a command string with
 * a description string resource and two icon resources. Ids do not follow declaration order
 * (ECONOMY is 2, STANDBY 3), so code should look modes up by getId rather than by ordinal.
 */
package it.obderix.sealux.objects;

import android.support.annotation.DrawableRes;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;

public enum HVACMode {

    CHRONO(0, "chrono", R.string.fancoil_mode_auto, R.mipmap.icon_36a, R.mipmap.icon_21a),
    COMFORT(1, "comfort", R.string.fancoil_mode_comfort, R.mipmap.icon_36b, R.mipmap.icon_21b),
    STANDBY(3, "standby", R.string.fancoil_mode_standby, R.mipmap.icon_36c, R.mipmap.icon_21c),
    ECONOMY(2, "economy", R.string.fancoil_mode_economy, R.mipmap.icon_36d, R.mipmap.icon_21d),
    PROTECTION(4, "off", R.string.fancoil_mode_protection, R.mipmap.icon_36e, R.mipmap.icon_21e),
    /**
     * Reuses PROTECTION's icons; FancoilExtended maps any unknown setpoint id to this value.
     */
    UNDEFINED(55, "undefined", R.string.fancoil_mode_undefined, R.mipmap.icon_36e, R.mipmap.icon_21e);

    private String cmdString;
    private int id;
    private int descriptionId;
    private int calloutIconId;
    private int selectedModeIconId;

    HVACMode(int id, String cmdString, int descriptionId, @DrawableRes int calloutIconId, @DrawableRes int selectedModeIconId) {
        this.id = id;
        this.descriptionId = descriptionId;
        this.calloutIconId = calloutIconId;
        this.selectedModeIconId = selectedModeIconId;
        this.cmdString = cmdString;
    }

    public int getSelectedModeIconId() {
        return selectedModeIconId;
    }

    public int getCalloutIconId() {
        return calloutIconId;
    }

    /**
     * The string is looked up through the application on every call rather than stored.
     */
    public String getDescription() {
        return ArcaApp.get().getString(descriptionId);
    }

    public String getCmdString() {
        return cmdString;
    }

    public int getId() {
        return id;
    }
}

/*
 * Drives a curtain device (command 2, subcommand 3) and parses curtain state replies. An outgoing
 * command holds a device id and either a target value or, after setStop, a STOP marker, and
 * formatAsProtocol prefers the marker. A reply fills only the fields present in the map and
 * records their keys in "updatedParams", so a partial state can be told from a full one. The
 * object crosses Android Parcels as cmd_type, subcmd_type and the params bundle, read back in that
 * order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Curtain;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PCmdDomoCurtain extends ProtocolCommand {

    public static final String CmdCode = "2:3";

    public static int cmd_type = 2;
    private static int subcmd_type = 3;
    /**
     * Bundle keys shared by the reply constructor, the setters and the getters, so each field is
     * written and read under one name.
     */
    private static final String KEY_MIN       = "min";
    private static final String KEY_MAX       = "max";
    private static final String KEY_STEP      = "step";
    private static final String KEY_STOPPABLE = "stoppable";

    public PCmdDomoCurtain(int devId, int value) {
        params.putInt("dev_id", devId);
        params.putInt("value", value);
    }

    @Override
    public String formatAsProtocol() {
        String ret = CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("dev_id:%d|", params.getInt("dev_id"));

        // A stop request takes precedence over any numeric value. Example: device 7 after setStop
        // gives "|dev_id:7|value:STOP!"; with value 40 instead it gives "|dev_id:7|value:40!".
        if (params.containsKey("stop"))
            ret += String
                    .format("value:%s", params.getString("stop"));
        else
            ret += String
                    .format("value:%d", params.getInt("value"));
        ret += "!";

        return ret;
    }

    public PCmdDomoCurtain(Map<String, String> response) {
        params.putInt("dev_id", Integer.parseInt(response.get("dev_id")));
        // Collects the keys this reply actually set, in the order desc, value, min, max, step,
        // stoppable.
        List<String> update = new ArrayList<String>();
        if (response.containsKey("description")) {
            params.putString("desc", response.get("description"));
            update.add("desc");
        }
        // A STOP value is not numeric, so it is skipped and left out of the update list instead of
        // being parsed.
        if (response.containsKey("value") && ! response.get("value").contentEquals("STOP")) {
            params.putInt("value", Integer.parseInt(response.get("value")));
            update.add("value");
        }
        if (response.containsKey(KEY_MIN)) {
            params.putInt(KEY_MIN, Integer.parseInt(response.get(KEY_MIN)));
            update.add(KEY_MIN);
        }
        if (response.containsKey(KEY_MAX)) {
            params.putInt(KEY_MAX, Integer.parseInt(response.get(KEY_MAX)));
            update.add(KEY_MAX);
        }
        if (response.containsKey(KEY_STEP)) {
            params.putInt(KEY_STEP, Integer.parseInt(response.get(KEY_STEP)));
            update.add(KEY_STEP);
        }
        if (response.containsKey(KEY_STOPPABLE)) {
            // Boolean.parseBoolean yields true only for "true" in any case; any other text stores
            // false.
            params.putBoolean(KEY_STOPPABLE, Boolean.parseBoolean(response.get(KEY_STOPPABLE)));
            update.add(KEY_STOPPABLE);
        }
        // The cast holds because update was created as an ArrayList. Keeping the list in params
        // means writeToParcel carries it along with the bundle.
        params.putStringArrayList("updatedParams", (ArrayList<String>) update);
    }

    @Override
    public String toString() {
        return String.format("Domo::curtain: ID %s, value %d",
                params.getInt("dev_id"), params.getInt("value"));
    }

    /**
     * Only the id is set here. Until setValue or setStop is called, formatAsProtocol sends value
     * 0, the bundle's default for a missing int.
     */
    public PCmdDomoCurtain(Curtain selectedObj) {
        params.putInt("dev_id", selectedObj.getOid());
    }

    public void setMin(int minimum_value) {
        params.putInt(KEY_MIN, minimum_value);
    }
    
    public int getMin() {
        return params.getInt(KEY_MIN);
    }

    public void setMax(int maximum_value) {
        params.putInt(KEY_MAX, maximum_value);
    }

    public int getMax() {
        return params.getInt(KEY_MAX);
    }

    public void setValue(int value) {
        params.putInt("value", value);
    }

    public int getValue() {
        return params.getInt("value");
    }

    public void setStop() {
        params.putString("stop", "STOP");
    }

    public void setStep(int step) {
        params.putInt(KEY_STEP, step);
    }

    public int getStep() {
        return params.getInt(KEY_STEP);
    }

    public void setStoppable(boolean isStoppable) {
        params.putBoolean(KEY_STOPPABLE, isStoppable);
    }

    public boolean isStoppable() {
        return params.getBoolean(KEY_STOPPABLE);
    }

    // ---PARCELABLE DEFINITION---
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdDomoCurtain createFromParcel(Parcel in) {
            return new PCmdDomoCurtain(in);
        }

        public PCmdDomoCurtain[] newArray(int size) {
            return new PCmdDomoCurtain[size];
        }
    };

    /**
     * Reads in writeToParcel's order; the type codes are assigned to static fields shared by every
     * instance.
     */
    public PCmdDomoCurtain(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
    
    /**
     * Returns null on objects not built from a reply map, since only that constructor stores the
     * list.
     */
    public List<String> getUpdatedParams() {
        return params.getStringArrayList("updatedParams");
    }
}

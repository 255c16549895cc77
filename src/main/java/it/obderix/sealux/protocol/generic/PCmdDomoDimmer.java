/*
 * Sets a dimmer device's level (command 2, subcommand 1) and parses dimmer replies that carry
 * description, range, step and current value. An outgoing command is built either from a device id
 * and value, or from a Dimmer object followed by setValue, and serializes to "|dev_id:N|value:V!"
 * text after the header. A reply is read from the map in its constructor. The object is written to
 * and restored from an Android Parcel as cmd_type, subcmd_type and the params bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Dimmer;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoDimmer extends ProtocolCommand {

    public static final String CmdCode = "2:1";

    private static int cmd_type = 2;
    private static int subcmd_type = 1;

    public PCmdDomoDimmer(int devId, int value) {
        params.putInt("dev_id", devId);
        params.putInt("value", value);
    }

    @Override
    public String formatAsProtocol() {
        // Example: device 5 at value 60 gives the header followed by "|dev_id:5|value:60!". A
        // value that was never set is sent as 0, the bundle's default.
        return CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("dev_id:%d|value:%d",
                        params.getInt("dev_id"),
                        params.getInt("value"))
                + "!";
    }

    public PCmdDomoDimmer(Map<String, String> response) {
        params.putInt("dev_id", Integer.parseInt(response.get("dev_id")));
        // The reply's "description" key is stored as "desc" and is null when absent.
        params.putString("desc", response.get("description"));
        if (response.containsKey("min"))
            params.putInt("min", Integer.parseInt(response.get("min")));
        if (response.containsKey("max"))
            params.putInt("max", Integer.parseInt(response.get("max")));
        if (response.containsKey("step"))
            params.putInt("step", Integer.parseInt(response.get("step")));
        // Without "value" the level falls back to min, so a reply with neither key makes
        // Integer.parseInt throw. Example: min 10 and no value give getValue 10.
        if (response.containsKey("value"))
            params.putInt("value", Integer.parseInt(response.get("value")));
        else
            // Default value is min
            params.putInt("value", Integer.parseInt(response.get("min")));
    }

    @Override
    public String toString() {
        return String.format("Domo::dimmer: ID %s, value %d",
                params.getInt("dev_id"), params.getInt("value"));
    }

    public PCmdDomoDimmer(Dimmer selectedObj) {
        params.putInt("dev_id", selectedObj.getOid());
    }

    /**
     * Returns 0 when the reply carried no "min"; the same holds for max and step below.
     */
    public int getMin() {
        return params.getInt("min");
    }

    public int getMax() {
        return params.getInt("max");
    }

    public int getStep() {
        return params.getInt("step");
    }

    public void setValue(int value) {
        params.putInt("value", value);
    }

    public int getValue() {
        return params.getInt("value");
    }

    // ---PARCELABLE DEFINITION---
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdDomoDimmer createFromParcel(Parcel in) {
            return new PCmdDomoDimmer(in);
        }

        public PCmdDomoDimmer[] newArray(int size) {
            return new PCmdDomoDimmer[size];
        }
    };

    public PCmdDomoDimmer(Parcel in) {
        // Read order must match writeToParcel: two ints, then the bundle. The ints replace the
        // static type codes shared by all instances.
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
}

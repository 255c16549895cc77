/*
 * Carries a lifter value for one device as command 2, subcommand 7. The map constructor copies the
 * description and whichever of value, stoppable, memidlist and memdesclist are present. The other
 * two constructors store just the id and the value. formatAsProtocol sends only dev_id and value;
 * the remaining fields can be read through getters.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Lifter;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoLifter extends ProtocolCommand {
    public static final String CmdCode = "2:7";
    
    /**
     * Private but still static, so the Parcel constructor's reassignment affects every instance.
     */
    private static int cmd_type = 2;
    private static int subcmd_type = 7;

    public PCmdDomoLifter(Map<String, String> m) {
        int dev_id = Integer.parseInt(m.get("dev_id"));
        params.putInt("dev_id", dev_id);
        // m.get returns null for a missing description, and that null is stored under desc as is.
        params.putString("desc", m.get("description"));
        // Optional keys are copied only when present, so their getters return null when the map
        // lacked them.
        if (m.containsKey("value"))
        {
            params.putString("value", m.get("value"));
        }
        if (m.containsKey("stoppable"))
        {
            params.putString("stoppable", m.get("stoppable"));
        }
        if (m.containsKey("memidlist"))
        {
            params.putString("memidlist", m.get("memidlist"));
        }
        if (m.containsKey("memdesclist"))
        {
            params.putString("memdesclist", m.get("memdesclist"));
        }
    }

    public PCmdDomoLifter(int dev_id, String value) {
        params.putInt("dev_id", dev_id);
        params.putString("value", value);
    }

    public PCmdDomoLifter(Lifter lifter) {
        params.putInt("dev_id", lifter.getOid());
        params.putString("value", lifter.getValue());
    }

    /**
     * For dev_id 3 and value 50, this appends |dev_id:3|value:50! to the header; a missing value
     * prints as null.
     */
    public String formatAsProtocol() {
        return CmdHeader(cmd_type, subcmd_type) + "|" +
                String.format("dev_id:%d|value:%s", params.getInt("dev_id"), params.getString("value")) +
                "!";
    }

    public String toString() {
        // %s applied to the int dev_id prints its decimal form through boxing.
        return String.format("Domo::lifter: ID %s, value %s", params.getInt("dev_id"), params.getString("value"));
    }

    public void setValue(String value) {
        params.putString("value", value);
    }

    public String getValue() {
        return params.getString("value");
    }

    public String getStoppable() {
        return params.getString("stoppable");
    }

    public String getMemIdList() {
        return params.getString("memidlist");
    }

    public String getMemDescList() {
        return params.getString("memdesclist");
    }


    /**
     * Reads two ints and then the bundle, mirroring writeToParcel's order.
     */
    public PCmdDomoLifter(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    public static final Parcelable.Creator<PCmdDomoLifter> CREATOR = new Parcelable.Creator<PCmdDomoLifter>() {
        public PCmdDomoLifter createFromParcel(Parcel in) {
            return new PCmdDomoLifter(in);
        }

        public PCmdDomoLifter[] newArray(int size) {
            return new PCmdDomoLifter[size];
        }
    };

    public int getCmdType() {
        return cmd_type;
    }

    public int describeContents() {
        return 0;
    }
}

/*
 * Ties the history request held by PCmdBaseHistory to command 2, subcommand 22, and makes it
 * Parcelable by writing the two type codes followed by the params bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoHistory extends PCmdBaseHistory {
    public static final String CmdCode = "2:22";

    // this class's own command and subcommand types
    public static int cmd_type, subcmd_type;
    static {
        // Static and not final, so the Parcel constructor below can overwrite both values for
        // every instance.
        cmd_type = 2;
        subcmd_type = 22;
    }

    public PCmdDomoHistory(String uuid, long from, long to, long step) {
        super(uuid, from, to, step);
    }

    public PCmdDomoHistory(Map<String, String> m) {
        super(m);
    }

    public String toString() {
        return String.format("Domo::history:  uuid: %s", getUUID());
    }

    /**
     * Reads the two ints and then the bundle, in the same order writeToParcel writes them.
     */
    public PCmdDomoHistory(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    public static final Parcelable.Creator<PCmdDomoHistory> CREATOR = new Parcelable.Creator<PCmdDomoHistory>() {
        public PCmdDomoHistory createFromParcel(Parcel in) {
            return new PCmdDomoHistory(in);
        }

        public PCmdDomoHistory[] newArray(int size) {
            return new PCmdDomoHistory[size];
        }
    };

    public int getCmdType() {
        return cmd_type;
    }

    public int getSubCmdType() {
        return subcmd_type;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the fixed "2:22" string instead of deriving it from the static fields that a parcel
     * read may have changed.
     */
    public String getCmdCode() { return CmdCode;    }
    public String getObjType() { return "asobj"; }
}

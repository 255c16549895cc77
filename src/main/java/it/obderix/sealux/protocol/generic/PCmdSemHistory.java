/*
 * Supplies the history command 13:22 for objects of type "semobj" on top of PCmdBaseHistory. All
 * three data constructors pass straight to the base class, and the overrides only report the
 * codes, the object type and a log label.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdSemHistory extends PCmdBaseHistory {

    public static final String CmdCode = "13:22";

    // this class's own command codes
    public static int cmd_type, subcmd_type;
    static {
        // These static fields are declared in this class, and the initializer runs once when the
        // class loads; the Parcel constructor can later overwrite them for every instance.
        cmd_type = 13;
        subcmd_type = 22;
    }

    public PCmdSemHistory(String tuuid, long start, long end, long step) {
        super(tuuid, start, end, step);
    }

    public PCmdSemHistory() {
        super();
    }

    public PCmdSemHistory(Map<String, String> osc) {
        super(osc);
    }

    @Override
    public String toString() {
        return String.format("Tms::hystory:  uuid: %s", getUUID());
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() {
        return subcmd_type;
    }

    @Override
    public String getCmdCode() {
        return CmdCode;
    }

    @Override
    public String getObjType() {
        return "semobj";
    }

    /**
     * The base no-argument constructor runs first; the fields are then read in writeToParcel's
     * order.
     */
    public PCmdSemHistory(Parcel source) {
        cmd_type = source.readInt();
        subcmd_type = source.readInt();
        params = source.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdSemHistory createFromParcel(Parcel source) {
            return new PCmdSemHistory(source);
        }

        @Override
        public PCmdSemHistory[] newArray(int size) {
            return new PCmdSemHistory[size];
        }
    };
}

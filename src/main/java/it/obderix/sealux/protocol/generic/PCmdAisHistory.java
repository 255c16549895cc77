/*
 * Binds the history request and reply logic of PCmdBaseHistory to alarm system objects. Its
 * constructors hand all data to the base class. The overrides supply the object type aisobj, the
 * code 19:22 and the two command numbers. Parcel support writes the two codes and then the bundle,
 * and reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdAisHistory extends PCmdBaseHistory {
    public static final String CmdCode = "19:22";

    // this class's own command codes
    public static int cmd_type, subcmd_type;
    static {
        // These two values must agree with CmdCode, which is written out as the literal 19:22.
        cmd_type = 19;
        subcmd_type = 22;
    }

    public PCmdAisHistory(String id, long start_ts, long end_ts, long max_count) {
        super(id, start_ts, end_ts, max_count);
    }

    public PCmdAisHistory(Map<String, String> kv_map) {
        super(kv_map);
    }

    /**
     * Unlike the other constructors, this one bypasses the base history constructors and restores
     * the bundle directly.
     */
    public PCmdAisHistory(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    @Override
    public String getObjType() {
        return "aisobj";
    }

    @Override
    public String getCmdCode() {
        return CmdCode;
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() { return subcmd_type; }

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
        public PCmdAisHistory createFromParcel(Parcel parcel) {
            return new PCmdAisHistory(parcel);
        }

        @Override
        public PCmdAisHistory[] newArray(int size) {
            return new PCmdAisHistory[size];
        }
    };
}

/*
 * Specializes PCmdBaseSensor for alarm system sensors under code 19:31. The map constructor lets
 * the base class consume the message first, then adds status, mode, modes and wireless when
 * present. The getters read those values back with the bundle defaults. getObjType and getCmdCode
 * identify the object kind and the code. Parcel support writes the two codes and the bundle and
 * reads them in the same order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdAisSensor extends PCmdBaseSensor {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdAisSensor createFromParcel(Parcel parcel) {
            return new PCmdAisSensor(parcel);
        }

        @Override
        public PCmdAisSensor[] newArray(int size) {
            return new PCmdAisSensor[size];
        }
    };
    private static Logger Log = LoggerFactory.getLogger(PCmdAisSensor.class.getSimpleName());

    // sets the command codes inherited from PCmdBaseSensor
    static {
        // These two values must stay in step with the literal CmdCode below.
        cmd_type = 19;
        subcmd_type = 31;
    }
    public static final String CmdCode = "19:31";

    private static void ERROR(String e) {
        Log.error(e);
    }


    public PCmdAisSensor(Map<String, String> kv_map) {
        super(kv_map);
        if (kv_map.containsKey("status")) {
            params.putString("status", kv_map.get("status"));
        }
        if (kv_map.containsKey("mode")) {
            // mode and modes are parsed as long; non-numeric text throws NumberFormatException and
            // aborts construction.
            params.putLong("mode", Long.parseLong(kv_map.get("mode")));
        }
        if (kv_map.containsKey("modes")) {
            params.putLong("modes", Long.parseLong(kv_map.get("modes")));
        }
        if (kv_map.containsKey("wireless")) {
            params.putBoolean("wireless", Boolean.parseBoolean(kv_map.get("wireless")));
        }
    }

    @Override
    public String getObjType() {
        return "aisobj";
    }
    @Override
    public String getCmdCode() {
        return CmdCode;
    }

    public int getAreaId() {
        // Bundle.getInt returns 0 when areaId is absent.
        return params.getInt("areaId");
    }
    public String getDevId() {
        return params.getString("dev_id");
    }
    public int getStatus() {
        // status is stored as text and parsed on each call. An absent status gives 0, while
        // non-numeric text throws NumberFormatException.
        String value = params.getString("status");
        return (value == null)? 0 : Integer.parseInt(value);
    }
    /**
     * An absent mode, modes or wireless value reads as 0 or false through the bundle defaults.
     */
    public long getMode() { return params.getLong("mode"); }
    public long getModes() {
        return params.getLong("modes");
    }
    public boolean getWireless() {
        return params.getBoolean("wireless");
    }

    public PCmdAisSensor(Parcel in) {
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

    @Override
    public int getSubCmdType() { return subcmd_type; }

}

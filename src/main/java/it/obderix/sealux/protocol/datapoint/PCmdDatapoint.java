/*
 * Represents the datapoint message with command code 2:17 in both directions. The Datapoint
 * constructor fills the params bundle from a local datapoint object. The map constructor fills it
 * from a received key/value message. formatAsProtocol turns params back into a pipe-separated text
 * line ending in "!", and the accessors read the same bundle. The Parcel constructor and
 * writeToParcel move the two codes and the bundle across processes in one fixed order.
 */
package it.obderix.sealux.protocol.datapoint;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.datapoint.Datapoint;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdDatapoint extends ProtocolCommand {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdDatapoint createFromParcel(Parcel parcel) {
            return new PCmdDatapoint(parcel);
        }

        @Override
        public PCmdDatapoint[] newArray(int size) {
            return new PCmdDatapoint[size];
        }
    };
    private static Logger Log = LoggerFactory.getLogger(PCmdDatapoint.class.getSimpleName());
    public static int cmd_type = 2;
    private static int subcmd_type = 17;
    public static final String CmdCode = "2:17";

    private static void ERROR(String e) {
        Log.error(e);
    }

    /**
     * Stores dev_id as an int, then adds dp_type and the value fields as strings according to the
     * type. Integer and analog datapoints also carry min and max, while digit carries only value.
     * A type outside these three cases adds nothing beyond dev_id, so formatAsProtocol then emits
     * only the id.
     */
    public PCmdDatapoint(Datapoint dp) {
        params.putInt("dev_id", dp.getOid());
        switch (dp.getType()) {
            case DATAPOINT_TYPE_INTEGER:
                params.putString("dp_type", "integer");
                params.putString("min", String.valueOf(dp.getiMin()));
                params.putString("max", String.valueOf(dp.getiMax()));
                params.putString("value", String.valueOf(dp.getiValue()));
                break;
            case DATAPOINT_TYPE_DIGIT:
                params.putString("dp_type", "digit");
                params.putString("value", dp.getValue());
                break;
            case DATAPOINT_TYPE_ANALOG:
                params.putString("dp_type", "analog");
                params.putString("min", String.valueOf(dp.getaMin()));
                params.putString("max", String.valueOf(dp.getaMax()));
                params.putString("value", String.valueOf(dp.getaValue()));
                break;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when dev_id is missing or not numeric. The
     * incoming description key is stored as desc. The optional keys are copied only when present,
     * so absent ones stay out of the bundle.
     */
    public PCmdDatapoint(Map<String, String> kv_map) {
        super(kv_map);
        params.putInt("dev_id", Integer.parseInt(kv_map.get("dev_id")));
        params.putString("desc", kv_map.get("description"));
        if (kv_map.containsKey("dp_type")) {
            params.putString("dp_type", kv_map.get("dp_type"));
        }
        if (kv_map.containsKey("min")) {
            params.putString("min", kv_map.get("min"));
        }
        if (kv_map.containsKey("max")) {
            params.putString("max", kv_map.get("max"));
        }
        if (kv_map.containsKey("value")) {
            params.putString("value", kv_map.get("value"));
        }
        if (kv_map.containsKey("modes")) {
            params.putString("modes", kv_map.get("modes"));
        }
    }

    @Override
    public String formatAsProtocol() {
        String str = "";
        String value_params = "";
        // min, max and value are emitted only when dp_type is set, and always in that order.
        // Example: dev_id 7, type integer, min 0, max 100 and value 42 give the header followed by
        // |dev_id:7|dp_type:integer|min:0|max:100|value:42!. desc and modes are never written
        // here.
        if (params.containsKey("dp_type")) {
            str = "|"+String.format("dp_type:%s", params.getString("dp_type"));
            if (params.containsKey("min"))
                value_params = "|"+String.format("min:%s", params.get("min"));
            if (params.containsKey("max"))
                value_params += "|"+String.format("max:%s", params.get("max"));
            if (params.containsKey("value"))
                value_params += "|"+String.format("value:%s", params.get("value"));
        }
        return CmdHeader(cmd_type, subcmd_type)+"|"+String.format("dev_id:%d", params.getInt("dev_id"))+str+value_params+"!";
    }


    public String getType() {
        return params.getString("dp_type");
    }
    public String getMin() {
        return params.getString("min");
    }
    public String getMax() {
        return params.getString("max");
    }
    public String getValue() {
        // Falls back to "0" when no value was stored, as happens for a map message without a value
        // key.
        return ((params.getString("value")== null)? "0" : params.getString("value"));
    }
    public String getModes() {
        return params.getString("modes");
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Domo::datapoint: ID %s, type:%s value %s", params.getInt("dev_id"),
                params.getString("dp_type"), params.get("value"));
    }

    /**
     * Reads the two codes and then the bundle, in the same order writeToParcel writes them.
     * Changing one order without the other misreads the data.
     */
    public PCmdDatapoint(Parcel in) {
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

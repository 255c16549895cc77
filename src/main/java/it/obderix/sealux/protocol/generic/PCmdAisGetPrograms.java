/*
 * Requests the programs of an alarm system identified by a string id (19:1). The id goes into
 * params, and formatAsProtocolStar packs it with the two command codes as a MessagePack map. The
 * Parcel constructor and writeToParcel move the codes and the bundle across processes. The map
 * constructor stores nothing, so its getters see an empty bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAisGetPrograms extends ProtocolCommand {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdAisGetPrograms createFromParcel(Parcel parcel) {
            return new PCmdAisGetPrograms(parcel);
        }

        @Override
        public PCmdAisGetPrograms[] newArray(int size) {
            return new PCmdAisGetPrograms[size];
        }
    };

    public static int cmd_type = 19;
    private static int subcmd_type = 1;
    public static final String CmdCode = "19:1";


    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try {
            // The map header announces three entries, so exactly three key/value pairs must
            // follow: cmd_type, subcmd_type and id. Adding a field means raising this count.
            packer.writeMapBegin(3);
                packer.write("cmd_type");
                packer.write(cmd_type);
                packer.write("subcmd_type");
                packer.write(subcmd_type);
                packer.write("id");
                packer.write(params.getString("id"));
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packer;
    }

    public PCmdAisGetPrograms(String id) {
        params.putString("id", id);
    }

    public PCmdAisGetPrograms(Map<String, String> kv_map) {
    }


    @Override
    public String toString() {
        return String.format("AIS::programs: id: %s", params.get("id"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /**
     * Fields are read in the order writeToParcel writes them: command type, then sub-command type,
     * then the bundle.
     */
    public PCmdAisGetPrograms(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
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

}

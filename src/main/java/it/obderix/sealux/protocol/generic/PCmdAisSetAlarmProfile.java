/*
 * Builds a request that turns an alarm profile on or off (19:3) and reads the matching reply. The
 * outgoing constructor fills params with the id, the program id, the active flag and an optional
 * password and timeout. formatAsProtocolStar packs these with the two codes into a MessagePack
 * map. The map constructor keeps only a success flag from the reply, which isSuccess reads. Parcel
 * support moves the codes and the bundle in a fixed order.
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
public class PCmdAisSetAlarmProfile extends ProtocolCommand {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdAisSetAlarmProfile createFromParcel(Parcel parcel) {
            return new PCmdAisSetAlarmProfile(parcel);
        }

        @Override
        public PCmdAisSetAlarmProfile[] newArray(int size) {
            return new PCmdAisSetAlarmProfile[size];
        }
    };

    public static int cmd_type = 19;
    private static int subcmd_type = 3;
    public static final String CmdCode = "19:3";


    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        boolean has_timeout = params.containsKey("timeout");
        boolean has_password = params.containsKey("password");
        try {
            // Five pairs are always written (cmd_type, subcmd_type, id, program_id, active), and
            // timeout and password add one pair each, so the count is 5, 6 or 7. For example, a
            // timeout together with a password gives 6+1 = 7. The header count must equal the
            // number of pairs written, or the map is malformed.
            packer.writeMapBegin(has_timeout ? ((has_password)?6:5)+1 : ((has_password)?6:5));
                packer.write("cmd_type");
                packer.write(cmd_type);
                packer.write("subcmd_type");
                packer.write(subcmd_type);
                packer.write("id");
                packer.write(params.getString("id"));
                packer.write("program_id");
                packer.write(params.getInt("program_id"));
                packer.write("active");
                packer.write(params.getBoolean("active"));
                // The optional fields are tested through the same flags used for the count, which
                // keeps the header and the body in agreement.
                if (has_timeout) {
                    packer.write("timeout");
                    packer.write(params.getLong("timeout"));
                }
                if (has_password) {
                    packer.write("password");
                    packer.write(params.getString("password"));
                }
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packer;
    }

    public PCmdAisSetAlarmProfile(String id, int program_id, boolean active, String password, long timeout) {
        params.putString("id", id);
        params.putInt("program_id", program_id);
        params.putBoolean("active", active);
        // A null password and a timeout of zero or less are left out, so formatAsProtocolStar
        // omits those keys.
        if (password != null)
            params.putString("password", password);
        if (timeout > 0)
            params.putLong("timeout", timeout);
    }

    public PCmdAisSetAlarmProfile(Map<String, String> kv_map) {
        // Only success is kept; a reply without it leaves isSuccess returning false.
        if (kv_map.containsKey("success")) {
            params.putBoolean("success", Boolean.parseBoolean(kv_map.get("success")));
        }
    }

    @Override
    public String toString() {
        // On a received reply active is never set, so this shows null.
        return String.format("AIS::set_program:  active: %s", params.get("active"));
    }

    public boolean isSuccess() {
        return params.getBoolean("success");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdAisSetAlarmProfile(Parcel in) {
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

}

/*
 * Builds a command 2, subcommand 15 message carrying a remote name and a command string for one
 * device, and makes it Parcelable through the params bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdDomoLed extends ProtocolCommand {
    public static final String CmdCode = "2:15";
    
    public static int cmd_type = 2;
    private static int subcmd_type = 15;

    public PCmdDomoLed(int dev_id, String remote, String command) {
        params.putInt("dev_id", dev_id);
        params.putString("remote", remote);
        params.putString("command", command);
    }

    /**
     * Only dev_id is taken from the map; remote and command stay unset. getString then returns
     * null, and formatAsProtocol and toString print the text null for both.
     */
    public PCmdDomoLed(Map<String, String> m) {
        int dev_id = Integer.parseInt(m.get("dev_id"));
        params.putInt("dev_id", dev_id);
    }

    /**
     * For dev_id 4, remote tv and command on, this yields the header plus
     * |dev_id:4|remote:tv|command:on!.
     */
    public String formatAsProtocol() {
        return CmdHeader(cmd_type, subcmd_type) + "|" +
                String.format("dev_id:%d|remote:%s|command:%s", params.getInt("dev_id"), params.getString("remote"), params.getString("command")) +
                "!";
    }

    public String toString() {
        return String.format("DOMO:Led dev_id:%d|remote:%s|command:%s", params.getInt("dev_id"), params.getString("remote"), params.getString("command") );
    }

    /**
     * Reassigns the static codes from the parcel, reading in the same order writeToParcel writes
     * them.
     */
    public PCmdDomoLed(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    public static final Parcelable.Creator<PCmdDomoLed> CREATOR = new Parcelable.Creator<PCmdDomoLed>() {
        public PCmdDomoLed createFromParcel(Parcel in) {
            return new PCmdDomoLed(in);
        }

        public PCmdDomoLed[] newArray(int size) {
            return new PCmdDomoLed[size];
        }
    };

    public int getCmdType() {
        return cmd_type;
    }

    public int describeContents() {
        return 0;
    }
}

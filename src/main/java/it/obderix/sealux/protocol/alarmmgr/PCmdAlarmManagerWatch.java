/*
 * Builds the alarm-manager request that starts watching a set of channels, identified by command
 * 0x4e and subcommand 10. The constructor turns the channel array into a single string in params
 * under "channels". formatAsProtocol appends that string to the command header. Parceling writes
 * and reads the two type codes and then the bundle in a fixed order so an instance can cross
 * process boundaries.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerWatch extends ProtocolCommand {

    /**
     * 0x4e is 78, which matches the first half of CmdCode "78:10". The static fields are shared by
     * all instances.
     */
    public static int cmd_type = 0x4e;
    private static int subcmd_type = 10;
    public static final String CmdCode = "78:10";

    /*
     * Cmd implementation
     */
    public PCmdAlarmManagerWatch(Map<String, String> d) {
    }

    /*
     * Utility constructor to build a watch command for a channel list
     */
    public PCmdAlarmManagerWatch(String[] channels) {
        // A null array falls back to the literal "0" so the key is always present when
        // formatAsProtocol reads it.
        if (channels == null) {
            this.params.putString("channels", "0");
        } else {
            this.params.putString("channels", ProtocolCommand.mkStringList(channels));
        }
    }

    @Override
    public String formatAsProtocol() {
        // Example: given channels stored as "0", the output is the header text followed by
        // "|channels:0!".
        return CmdHeader(cmd_type, subcmd_type) + "|channels:" + this.params.getString("channels") + "!";
    }

    @Override
    public String toString() {
        return String.format("PCmdAlarmManagerWatch::watch: %s", formatAsProtocol());
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        // The packer is returned untouched, so this command writes nothing in the msgpack form.
        return p;
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }


    /*
     * Parcelable related tailgate
     */
    public PCmdAlarmManagerWatch(Parcel in) {
        // These static fields are overwritten for the whole class, and the reads must follow the
        // write order in writeToParcel.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAlarmManagerWatch createFromParcel(Parcel in) {
            return new PCmdAlarmManagerWatch(in);
        }

        public PCmdAlarmManagerWatch[] newArray(int size) {
            return new PCmdAlarmManagerWatch[size];
        }
    };

}

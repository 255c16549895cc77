/*
 * Builds the alarm-manager request that stops watching a set of channels, identified by command
 * 0x4e and subcommand 11. The channel list is stored once, as a string under the "channels" key of
 * the inherited params bundle, and formatAsProtocol reads it back into the text frame. The class
 * is also a Parcelable. The Parcel constructor must read values in the same order writeToParcel
 * writes them: command type, then subcommand type, then the bundle.
 */
package it.obderix.sealux.protocol.alarmmgr;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAlarmManagerUnWatch extends ProtocolCommand {

    /**
     * CmdCode "78:11" is the decimal form of this pair, since 0x4e is 78 and subcmd_type is 11.
     * Both type fields are static, so every instance shares them.
     */
    public static int cmd_type = 0x4e;
    private static int subcmd_type = 11;
    public static final String CmdCode = "78:11";

    /*
     * Cmd implementation
     */
    public PCmdAlarmManagerUnWatch(Map<String, String> d) {
    }

    /*
     * Utility constructor to build an unwatch command for a channel list
     */
    public PCmdAlarmManagerUnWatch(String[] channels) {
        // A null array is stored as the literal "0" rather than leaving the key absent, so
        // formatAsProtocol never prints "null" for the channel value. Otherwise the array is
        // joined by mkStringList.
        if (channels == null) {
            this.params.putString("channels", "0");
        } else {
            this.params.putString("channels", ProtocolCommand.mkStringList(channels));
        }
    }

    @Override
    public String formatAsProtocol() {
        // Example: with channels stored as "0", the frame is the CmdHeader output followed by
        // "|channels:0!".
        return CmdHeader(cmd_type, subcmd_type) + "|channels:" + this.params.getString("channels") + "!";
    }

    @Override
    public String toString() {
        return String.format("PCmdAlarmManagerWatch::unwatch: %s", formatAsProtocol());
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        // No msgpack fields are written and the packer comes back unchanged, so this command has
        // only the text form.
        return p;
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }


    /*
     * Parcelable related tailgate
     */
    public PCmdAlarmManagerUnWatch(Parcel in) {
        // Assigning here replaces the static values that every instance of this class shares with
        // whatever the parcel carried.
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
        public PCmdAlarmManagerUnWatch createFromParcel(Parcel in) {
            return new PCmdAlarmManagerUnWatch(in);
        }

        public PCmdAlarmManagerUnWatch[] newArray(int size) {
            return new PCmdAlarmManagerUnWatch[size];
        }
    };

}

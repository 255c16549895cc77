/*
 * Asks for the number of playlists for a pterm/puser pair, and holds the count taken from a parsed
 * reply. The two-string constructor fills what formatAsProtocol sends. The map constructor adds
 * the size entry that getSize reads. Parceling moves the two static codes and the bundle.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdPlayListCount extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 0;
    public static final String CmdCode = "10:0";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdPlayListCount createFromParcel(Parcel in) {
            return new PCmdPlayListCount(in);
        }

        public PCmdPlayListCount[] newArray(int size) {
            return new PCmdPlayListCount[size];
        }
    };

    public PCmdPlayListCount(String pterm, String puser) {
        super();
        this.params.putString("pterm", pterm);
        this.params.putString("puser", puser);
    }

    public PCmdPlayListCount(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
        // size must be present and numeric, or Integer.parseInt throws NumberFormatException.
        this.params.putInt("size", Integer.parseInt(params.get("size")));
    }

    /**
     * Example: pterm "t", puser "u" gives the header followed by |pterm:t|puser:u!; the size entry
     * is never sent.
     */
    @Override
    public String formatAsProtocol() {
        // |10:0|pterm:type|puser:user|
        return this.CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("pterm:%s|puser:%s", params.get("pterm"),
                params.get("puser")) + "!";}

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::GET_COUNT: pterm %s",
                params.get("pterm"));
    }

    /**
     * Returns 0 for an instance built with the two-string constructor, which sets no size.
     */
    public int getSize() { return this.params.getInt("size"); }
    public String getPterm() { return this.params.getString("pterm"); }
    public String getPuser() { return this.params.getString("puser"); }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdPlayListCount(Parcel in) {
        // Assigns the static codes for the whole class; the order must match writeToParcel.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    /**
     * Returning 0 tells the Parcelable contract that the parcel holds no file descriptors.
     */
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

};

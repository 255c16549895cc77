/*
 * Builds the command that requests a range of playlists, bounded by from and to, together with two
 * term/user pairs, and renders it as one text line. The typed constructor fills all six bundle
 * entries that formatAsProtocol reads. The map constructor copies only pterm and puser. Parceling
 * moves the static codes and the bundle in a fixed order.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdGetAllPlayLists extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 2;
    public static final String CmdCode = "10:2";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdGetAllPlayLists createFromParcel(Parcel in) {
            return new PCmdGetAllPlayLists(in);
        }

        public PCmdGetAllPlayLists[] newArray(int size) {
            return new PCmdGetAllPlayLists[size];
        }
    };

    /**
     * from and to are stored as ints and written with %d; nothing here checks that from is at most
     * to.
     */
    public PCmdGetAllPlayLists(int from, int to, String pterm, String puser,
                               String aterm, String auser) {
        super();
        params.putInt("from", from);
        params.putInt("to", to);
        params.putString("pterm", pterm);
        params.putString("puser", puser);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }

    public PCmdGetAllPlayLists(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
    }

    /**
     * Example: from 0, to 9, pterm "a", puser "b", aterm "c", auser "d" gives the header followed
     * by |from:0|to:9|pterm:a|puser:b|aterm:c|auser:d!.
     */
    @Override
    public String formatAsProtocol() {
        // |10:2|from:<from>|to:<to>|pterm:type|puser:user|aterm:type|auser:user|
        return this.CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format(
                "from:%d|to:%d|pterm:%s|puser:%s|aterm:%s|auser:%s",
                params.get("from"),
                params.get("to"),
                params.get("pterm"),
                params.get("puser"),
                params.get("aterm"),
                params.get("auser"))
                + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::GET_AllPlayList: pterm %s",
                params.get("pterm"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdGetAllPlayLists(Parcel in) {
        // Assigns the static codes, shared by every instance; the read order must match
        // writeToParcel.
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

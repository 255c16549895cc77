/*
 * Builds the request for a slice of a playlist's tracks, given the playlist id, a from/to range
 * and aterm/auser, and renders it as a text line. The typed constructor fills all five bundle
 * entries that formatAsProtocol reads. Parceling writes the two static codes and then the bundle,
 * and the Parcel constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdGetPlayListTracks extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 3;
    public static final String CmdCode = "10:3";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdGetPlayListTracks createFromParcel(Parcel in) {
            return new PCmdGetPlayListTracks(in);
        }

        public PCmdGetPlayListTracks[] newArray(int size) {
            return new PCmdGetPlayListTracks[size];
        }
    };

    public PCmdGetPlayListTracks(int id, int from, int to, String aterm, String auser) {

        super();
        // The order of the puts does not matter; formatAsProtocol fixes the field order as id,
        // from, to, aterm, auser.
        params.putInt("from", from);
        params.putInt("to", to);
        params.putInt("id", id);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }

    public PCmdGetPlayListTracks(Map<String, String> params) {
        super();
    }

    /**
     * Example: id 4, from 0, to 19, aterm "t", auser "u" gives the header, then
     * |id:4|from:0|to:19|aterm:t|auser:u!.
     */
    @Override
    public String formatAsProtocol() {
        // |10:3|id:<id>|from:<from>|to:<to>|aterm:type|auser:user|
        return this.CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format(
                "id:%d|from:%d|to:%d|aterm:%s|auser:%s",
                params.get("id"),
                params.get("from"),
                params.get("to"),
                params.get("aterm"),
                params.get("auser"))
                + "!";
    }

    /**
     * Returns the packer as given, adding nothing to it.
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::GET_AllPlayTracks: id %d",
                params.get("id"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdGetPlayListTracks(Parcel in) {
        // Assigns the static codes, shared by every instance of the class, in the order
        // writeToParcel wrote them.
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

};

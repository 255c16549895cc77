/*
 * Builds the command that removes tracks from a playlist, and renders it as a text line. The
 * playlist is named by its id and the tracks by a position string. Unlike the add command, pos is
 * kept as a String here, both in the typed constructor and in the map constructor.
 * formatAsProtocol fills a fixed template from the params bundle, and parceling carries the two
 * static codes and the bundle.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdDeletePlayListTracks extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 7;
    public static final String CmdCode = "10:7";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdDeletePlayListTracks createFromParcel(Parcel in) {
            return new PCmdDeletePlayListTracks(in);
        }

        public PCmdDeletePlayListTracks[] newArray(int size) {
            return new PCmdDeletePlayListTracks[size];
        }
    };


    public PCmdDeletePlayListTracks(int id, String pos, String aterm,
                                    String auser) {
        super();
        params.putInt("id", id);
        // pos is stored with putString, so it is written through %s and its text reaches the line
        // unchanged.
        params.putString("pos", pos);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }

    public PCmdDeletePlayListTracks(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
        // Only id is parsed, and it must be numeric or Integer.parseInt throws. pterm and puser
        // are copied from the map; aterm and auser are not read from it.
        this.params.putInt("id", Integer.parseInt(params.get("id")));
        this.params.putString("pos", params.get("pos"));

    }

    /**
     * A key missing from the bundle is formatted as the text null. Example: id 2, pos "4", aterm
     * "t", auser "u" gives the header, then |id:2|pos:4|aterm:t|auser:u!.
     */
    @Override
    public String formatAsProtocol() {
        // |10:7|id:<id>|pos:<pos>|aterm:type|auser:user|
        return this.CmdHeader(cmd_type, subcmd_type)
                + "|"
                + String.format("id:%d|pos:%s|aterm:%s|auser:%s",
                params.get("id"),
                params.get("pos"),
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
        return String.format("PlayList::Delete_Tracks: id %d", params.get("id"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdDeletePlayListTracks(Parcel in) {
        // Assigns the static codes for the whole class; the reads match the int, int, bundle order
        // of writeToParcel.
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

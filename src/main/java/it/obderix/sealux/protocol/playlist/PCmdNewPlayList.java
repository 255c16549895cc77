/*
 * Represents a new playlist. Outgoing, it sends a description, an author and a pterm/puser pair.
 * Incoming, the map constructor also records the id and track count that the reply carries. The
 * three constructors fill the inherited bundle with different key sets, the getters read them
 * back, and formatAsProtocol writes only desc, author, pterm and puser. Parceling moves the two
 * static codes and the bundle.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdNewPlayList extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 4;
    public static final String CmdCode = "10:4";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdNewPlayList createFromParcel(Parcel in) {
            return new PCmdNewPlayList(in);
        }

        public PCmdNewPlayList[] newArray(int size) {
            return new PCmdNewPlayList[size];
        }
    };

    /**
     * The author argument is stored under "author"; "pterm" and "puser" stay unset.
     */
    public PCmdNewPlayList(int id, String desc, String author) {
        super();
        // Fills only id, desc and author, so formatAsProtocol writes pterm and puser as the text
        // null.
        this.params.putInt("id", id);
        this.params.putString("desc", desc);
        this.params.putString("author", author);
    }

    public PCmdNewPlayList(String pterm, String puser, String description, String author,
                           int tracks ) {
        super();
        params.putString("desc", description);
        params.putString("author", author);
        params.putString("pterm", pterm);
        params.putString("puser", puser);
        // tracks is kept for getPlayListSize and is not part of the protocol line; id stays unset,
        // so getPlayListId returns 0.
        params.putInt("tracks",tracks);
    }

    /**
     * "id" must be a numeric string, or Integer.parseInt throws. "tracks" is stored as an int,
     * or 0 when absent.
     */
    public PCmdNewPlayList(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
        this.params.putInt("id", Integer.parseInt(params.get("id")));
        this.params.putInt("tracks", params.get("tracks") == null ? 0 : Integer.parseInt(params.get("tracks")) );
        this.params.putString("desc", params.get("desc"));
        this.params.putString("author", params.get("author") );
    }

    /**
     * Example: desc "m", author "a", pterm "t", puser "u" gives the header followed by
     * |desc:m|author:a|pterm:t|puser:u!; neither id nor tracks is sent.
     */
    @Override
    public String formatAsProtocol() {
        // |desc:<description>|author:<author>|pterm:type|puser:user|
        return this.CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("desc:%s|author:%s|pterm:%s|puser:%s",
                params.get("desc"),
                params.get("author"),
                params.get("pterm"),
                params.get("puser"))
                + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::NEW_PlayList: desc %s",
                params.get("desc"));
    }

    // Getters
    public int getPlayListId( ) { return this.params.getInt("id"); }
    /**
     * Returns 0 when tracks is unset, as after the three-argument constructor.
     */
    public int getPlayListSize( ) { return this.params.getInt("tracks"); }
    public String getPterm() { return this.params.getString("pterm"); }
    public String getPuser() { return this.params.getString("puser"); }
    public String getDescription() { return this.params.getString("desc"); }
    public String getAuthor() { return this.params.getString("author"); }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdNewPlayList(Parcel in) {
        // Overwrites the static codes shared by all instances; the reads follow writeToParcel's
        // int, int, bundle order.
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

/*
 * Carries a single playlist. The outgoing request holds an id plus aterm and auser. The map
 * constructor fills the playlist's details from a parsed reply: track count, description, creation
 * and modification strings, and author. Getters read those bundle entries back, while
 * formatAsProtocol sends only id, aterm and auser. Parceling moves the two static codes and the
 * whole bundle.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdGetPlayList extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 1;
    public static final String CmdCode = "10:1";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdGetPlayList createFromParcel(Parcel in) {
            return new PCmdGetPlayList(in);
        }

        public PCmdGetPlayList[] newArray(int size) {
            return new PCmdGetPlayList[size];
        }
    };

    public PCmdGetPlayList(int id, String aterm, String auser) {
        super();
        params.putInt("id", id);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }
    public PCmdGetPlayList( Map<String, String> params ) {
        super();
        this.params.putString("aterm", params.get("aterm"));
        this.params.putString("auser", params.get("auser"));
        // id and tracks must both be present and numeric, or Integer.parseInt throws
        // NumberFormatException; the string fields may be absent and are then stored as null.
        this.params.putInt("id", Integer.parseInt(params.get("id")));
        this.params.putInt("tracks", Integer.parseInt(params.get("tracks")));
        this.params.putString("desc", params.get("desc"));
        this.params.putString("creat", params.get("creat") );
        this.params.putString("mod", params.get("mod") );
        this.params.putString("author", params.get("author") );
    }

    /**
     * Example: id 3, aterm "t", auser "u" gives the header followed by |id:3|aterm:t|auser:u!.
     */
    @Override
    public String formatAsProtocol() {
        // |10:1|id:##|aterm:type|auser:user|
        return this.CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("id:%d|aterm:%s|auser:%s",
                params.get("id"),
                params.get("aterm"),
                params.get("auser")) + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::GET_PlayList: id %d", params.get("id"));
    }

    // Getters
    public int getPlayListId() { return this.params.getInt("id"); }
    /**
     * Returns 0 when tracks was never set, as happens after the three-argument constructor.
     */
    public int getPlayListSize() { return this.params.getInt("tracks"); }
    /**
     * getPterm and getPuser read the aterm and auser entries, not pterm and puser.
     */
    public String getPterm() { return this.params.getString("aterm"); }
    public String getPuser() { return this.params.getString("auser"); }
    public String getDescription() { return this.params.getString("desc"); }
    /**
     * creat and mod are returned as the strings received; no date parsing happens here.
     */
    public String getCreationDate() { return this.params.getString("creat"); }
    public String getMOdified() { return this.params.getString("mod"); }
    public String getAuthor() { return this.params.getString("author"); }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdGetPlayList(Parcel in) {
        // Assigns the static codes for every instance; the read order matches writeToParcel.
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

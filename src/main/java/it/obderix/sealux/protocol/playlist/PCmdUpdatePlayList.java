/*
 * Builds the command that changes an existing playlist's description and author, addressed by its
 * id, and renders it as a text line. The typed constructor and the map constructor fill the same
 * five bundle entries, which formatAsProtocol and the getters read back. Parceling writes the two
 * static codes and then the bundle, and the Parcel constructor reads them in that order.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdUpdatePlayList extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 8;
    public static final String CmdCode = "10:8";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdUpdatePlayList createFromParcel(Parcel in) {
            return new PCmdUpdatePlayList(in);
        }

        public PCmdUpdatePlayList[] newArray(int size) {
            return new PCmdUpdatePlayList[size];
        }
    };

    /**
     * The playlist id is the last argument here but comes first in the protocol line.
     */
    public PCmdUpdatePlayList(String pterm, String puser, String description, String author,
                           int playListId ) {
        super();
        params.putString("desc", description);
        params.putString("author", author);
        params.putString("pterm", pterm);
        params.putString("puser", puser);
        params.putInt("id",playListId);
    }

    /**
     * "id" must be a numeric string, or Integer.parseInt throws.
     */
    public PCmdUpdatePlayList(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
        this.params.putInt("id", Integer.parseInt(params.get("id")));
        this.params.putString("desc", params.get("desc"));
        this.params.putString("author", params.get("author"));
    }

    /**
     * id is read with getInt, so an unset id is sent as 0, while unset string fields become null.
     * Example: id 2, desc "m", author "a", pterm "t", puser "u" gives the header, then
     * |id:2|desc:m|author:a|pterm:t|puser:u!.
     */
    @Override
    public String formatAsProtocol() {
        // |10:8|id:<id>|desc:<description>|author:<author>|pterm:type|puser:user|
        return this.CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("id:%d|desc:%s|author:%s|pterm:%s|puser:%s",
                params.getInt("id"),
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

    /**
     * Shows the description, not the id.
     */
    @Override
    public String toString() {
        return String.format("PlayList::Update_PlayList: desc %s",
                params.get("desc"));
    }

    // Getters
    public int getPlayListId( ) { return this.params.getInt("id"); }
    public String getPterm() { return this.params.getString("pterm"); }
    public String getPuser() { return this.params.getString("puser"); }
    public String getDescription() { return this.params.getString("desc"); }
    public String getAuthor() { return this.params.getString("author"); }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdUpdatePlayList(Parcel in) {
        // Assigns the static codes, shared by every instance, in the order writeToParcel wrote
        // them.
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
        // The write order must stay int, int, bundle to match the Parcel constructor.
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

};

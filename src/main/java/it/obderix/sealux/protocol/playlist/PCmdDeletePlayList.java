/*
 * Builds the command that deletes one playlist by id, and renders it as a text line ending in "!".
 * The id comes either as an int or from a parsed map, and it is kept in the inherited params
 * bundle. Parceling moves the two static command codes and that bundle.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdDeletePlayList extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 5;
    public static final String CmdCode = "10:5";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdDeletePlayList createFromParcel(Parcel in) {
            return new PCmdDeletePlayList(in);
        }

        public PCmdDeletePlayList[] newArray(int size) {
            return new PCmdDeletePlayList[size];
        }
    };

    public PCmdDeletePlayList(int id) {
        super();
        this.params.putInt("id", id);
    }

    public PCmdDeletePlayList(Map<String, String> params) {
        super();
        // The map's id must be a numeric string, or Integer.parseInt throws NumberFormatException.
        this.params.putInt("id", Integer.parseInt(params.get("id")));
    }

    /**
     * Example: id 7 gives the CmdHeader result followed by |id:7!, with the "!" terminator closing
     * the line.
     */
    @Override
    public String formatAsProtocol() {
        // |10:5|id:<id>
        return this.CmdHeader(cmd_type, subcmd_type) + "|"  + String.format("id:%d", params.get("id") )
            + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::DELETE_PlayList: id %d", params.get("id"));
    }
    public int getPlayListId() {
        return this.params.getInt("id"); }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdDeletePlayList(Parcel in) {
        // Overwrites the static codes shared by all instances; the read order matches
        // writeToParcel.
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

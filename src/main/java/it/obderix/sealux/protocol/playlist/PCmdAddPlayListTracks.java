/*
 * Builds the playlist command that adds tracks to a playlist, and renders it as a pipe-delimited
 * text line ending in "!". Each constructor fills the inherited params bundle. One takes an
 * explicit tracks string, one takes a condkeys filter built by createConditions, and one reads a
 * parsed key/value map. formatAsProtocol then reads that bundle, writing tracks and condkeys only
 * when they are present. The Parcel constructor and writeToParcel move the two static command
 * codes and the bundle, in the same order.
 */
package it.obderix.sealux.protocol.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdAddPlayListTracks extends ProtocolCommand {
    public static int cmd_type = 10;
    private static int subcmd_type = 6;
    /**
     * CmdCode spells cmd_type and subcmd_type joined by a colon, so the three values must change
     * together.
     */
    public static final String CmdCode = "10:6";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAddPlayListTracks createFromParcel(Parcel in) {
            return new PCmdAddPlayListTracks(in);
        }

        public PCmdAddPlayListTracks[] newArray(int size) {
            return new PCmdAddPlayListTracks[size];
        }
    };

    public PCmdAddPlayListTracks(int id, String tracks, int pos, String aterm,
                                 String auser) {
        super();
        params.putInt("id", id);
        params.putString("tracks", tracks);
        params.putInt("pos", pos);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }
    public PCmdAddPlayListTracks(int id, int pos, String aterm,
                                 String auser, String artist, String album,String genere, String from, String to
    ) {
        super();
        params.putInt("id", id);
        // The filters travel as one condkeys string instead of a tracks list; formatAsProtocol
        // emits whichever of the two keys is set.
        String condition = this.createConditions( artist, album, genere, from, to );
        params.putString("condkeys", condition);
        params.putInt("pos", pos);
        params.putString("aterm", aterm);
        params.putString("auser", auser);
    }

    public PCmdAddPlayListTracks(Map<String, String> params) {
        super();
        this.params.putString("pterm", params.get("pterm"));
        this.params.putString("puser", params.get("puser"));
        // id and pos must be numeric strings, or Integer.parseInt throws NumberFormatException;
        // tracks and condkeys are copied only when the map holds them.
        this.params.putInt("id", Integer.parseInt(params.get("id")));
        this.params.putInt("pos", Integer.parseInt(params.get("pos")));
        if (params.get("tracks") != null)
            this.params.putString("tracks", params.get("tracks"));
        if ( params.get("condkeys") != null )
            this.params.putString( "condkeys",params.get("condkeys"));
    }

    @Override
    public String formatAsProtocol() {
        // Example: id 5, tracks "abc", pos 0, aterm "t", auser "u" gives the CmdHeader result
        // followed by |id:5|tracks:abc|pos:0|aterm:t|auser:u!. A missing tracks or condkeys entry
        // drops both its field and its trailing pipe.
        return (this.CmdHeader(cmd_type, subcmd_type) + "|"
                + "id" + ":" + Integer.toString(params.getInt("id")) + "|"
                + ((params.get("tracks") != null ) ? ( "tracks" + ":" + params.getString("tracks") + "|" ) : "")
                + ((params.get("condkeys") != null ) ? ( "condkeys" + ":" + params.getString("condkeys") + "|" ) : "")
                + "pos" + ":" + Integer.toString(params.getInt("pos")) + "|"
                + "aterm" + ":" + params.get("aterm") + "|"
                + "auser" + ":" + params.get("auser")) + "!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        // Returns the packer unchanged, writing nothing to it.
        return packer;
    }

    @Override
    public String toString() {
        return String.format("PlayList::Add_Tracks: id %d", params.get("id"));
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    public PCmdAddPlayListTracks(Parcel in) {
        // Assigns the static fields, so the codes read here apply to every instance of the class.
        // The reads must follow the order writeToParcel writes: two ints, then the bundle.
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

    /**
     * Returns 0 when no id entry is set, as Bundle.getInt does for a missing key.
     */
    public int getPlayListId( ) { return this.params.getInt("id"); }

    // Empty filter fields become the "*" wildcard
    private String createConditions( String artist, String album, String genere, String from, String to )
    {
        // Each argument must be non-null, since isEmpty is called on it. Example: artist "x" with
        // the other four empty gives x;*;*;*;*.
        String artistString = ( artist.isEmpty() ) ? "*":artist;
        String albumString = ( album.isEmpty() ) ? "*":album;
        String genereString = ( genere.isEmpty() ) ? "*":genere;
        String fromString = ( from.isEmpty() ) ? "*":from;
        String toString = ( to.isEmpty() ) ? "*":to;
        return String.format("%s;%s;%s;%s;%s",artistString, albumString, genereString,fromString, toString );
    }

};

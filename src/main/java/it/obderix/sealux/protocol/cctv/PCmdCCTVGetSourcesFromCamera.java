/*
 * Requests video sources matching a query on videosource id, as command 0x17 with subcommand 3,
 * and also wraps the reply. The int constructor puts a query string in params, and
 * formatAsProtocolStar sends it with the two type codes as a three-entry msgpack map. The Map
 * constructor instead keeps only the reply's "video_sources" string, which getVideoSources
 * returns. Parceling writes the type codes and then the bundle, and the Parcel constructor reads
 * them back in that order.
 */
package it.obderix.sealux.protocol.cctv;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdCCTVGetSourcesFromCamera extends ProtocolCommand {

    /**
     * 0x17 and 0x03 are 23 and 3, which matches CmdCode "23:3".
     */
    public static int cmd_type = 0x17;
    private static int subcmd_type = 0x03;
    public static final String CmdCode = "23:3";

    /**
     * Create a request command using a query
     * @param camera_id
     */
    public PCmdCCTVGetSourcesFromCamera(int camera_id){
        // Example: an argument of 12 gives "videosource.id == 12 ", with a trailing space.
        this.params.putString("query", String.format("videosource.id == %d ",camera_id));
    }

    /**
     * Create a response command from the received fields
     * @param d
     */
    public PCmdCCTVGetSourcesFromCamera(Map<String, String> d) {
        // A reply without "video_sources" stores null, and getVideoSources then returns null.
        this.params.putString("video_sources",(String)(d.get("video_sources")));
    }

    @Override
    public String formatAsProtocol() {
        // Only the header and "|!" are sent in text form; the query travels only in the msgpack
        // form.
        return CmdHeader(cmd_type, subcmd_type) + "|!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        try {
            // Three pairs follow, so the map header count must change if a field is added or
            // removed.
            p.writeMapBegin(3);
            p.write("cmd_type");	p.write(cmd_type);
            p.write("subcmd_type");	p.write(subcmd_type);
            p.write("query"); p.write(this.params.getString("query"));
            p.writeMapEnd();
        } catch(IOException e) {
            // A failed write is only printed, and the caller still receives the packer.
            e.printStackTrace();
        }
        return p;
    }

    public String getVideoSources(){
        return this.params.getString("video_sources");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /*
     * Parcelable related tailgate
     */

    public PCmdCCTVGetSourcesFromCamera(Parcel in) {
        // Replaces the class-wide static codes with the parceled values, reading them in
        // writeToParcel's order.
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
        public PCmdCCTVGetSourcesFromCamera createFromParcel(Parcel in) {
            return new PCmdCCTVGetSourcesFromCamera(in);
        }

        public PCmdCCTVGetSourcesFromCamera[] newArray(int size) {
            return new PCmdCCTVGetSourcesFromCamera[size];
        }
    };

    @Override
    public String toString() {
        return "PCmdCCTVGetSourcesFromCamera";
    }

}

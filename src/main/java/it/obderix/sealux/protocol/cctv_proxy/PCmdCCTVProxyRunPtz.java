/*
 * Tells the proxy to run a named PTZ command on a camera, as command 17 with subcommand 2. The
 * request constructor stores cam_id as an int and cmd_name as a string, and formatAsProtocolStar
 * sends both with the type codes as a four-entry msgpack map. The text form carries only the
 * header. The constructor that takes a reply map stores nothing, so after a reply the getters
 * return null. Parceling moves the two codes and then the bundle.
 */
package it.obderix.sealux.protocol.cctv_proxy;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdCCTVProxyRunPtz extends ProtocolCommand {

    public static int cmd_type = 17;
    private static int subcmd_type = 2;
    public static final String CmdCode = "17:2";

    /**
     * Create a request command for a camera and a PTZ command name
     * @param cam_id
     * @param cmd_name
     */
    public PCmdCCTVProxyRunPtz(int cam_id, String cmd_name) {
        // The keys "cam_id" and "cmd_name" must match the ones read in formatAsProtocolStar and
        // the getters.
        this.params.putInt("cam_id", cam_id);
        this.params.putString("cmd_name", cmd_name);
    }

    /**
     * Create a response command from the received fields
     * @param d
     */
    public PCmdCCTVProxyRunPtz(Map<String, String> d) {}

    @Override
    public String formatAsProtocol() {
        return CmdHeader(cmd_type, subcmd_type) + "|!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        try {
            // Four pairs are written: the two type codes, cam_id and cmd_name.
            p.writeMapBegin(4);
            p.write("cmd_type");	  p.write(cmd_type);
            p.write("subcmd_type");
            p.write(subcmd_type);
            // For an instance built from a reply map, cam_id is absent and this writes 0.
            p.write("cam_id"); 	p.write(this.params.getInt("cam_id"));
            p.write("cmd_name"); 	p.write(this.params.getString("cmd_name"));
            p.writeMapEnd();
        } catch(IOException e) {
            // Errors are only printed, and the packer is returned in whatever state the write left
            // it.
            e.printStackTrace();
        }
        return p;
    }

    public String getCameraId(){
        // The containsKey test returns null when no camera was set, instead of the 0 that getInt
        // would give for a missing key.
        return this.params.containsKey("cam_id") ? String.valueOf(this.params.getInt("cam_id")) : null;
    }

    public String getVideoSourceID(){
        // Returns the stored cmd_name string, or null when the instance was built from a reply.
        return this.params.getString("cmd_name");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /*
     * Parcelable related tailgate
     */

    public PCmdCCTVProxyRunPtz(Parcel in) {
        // Assigns the class-wide static codes from the parcel, in writeToParcel's order.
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
        public PCmdCCTVProxyRunPtz createFromParcel(Parcel in) {
            return new PCmdCCTVProxyRunPtz(in);
        }

        public PCmdCCTVProxyRunPtz[] newArray(int size) {
            return new PCmdCCTVProxyRunPtz[size];
        }
    };

    @Override
    public String toString() {
        return "PCmdCCTVProxyRunPtz";
    }

}

/*
 * Tells the proxy to stop PTZ movement on a camera, as command 17 with subcommand 3. The request
 * constructor stores only cam_id, and formatAsProtocolStar sends it with the two type codes as a
 * three-entry msgpack map. The text form carries only the header and "|!". The constructor that
 * takes a reply map ignores it, so nothing from a reply is kept. Parcel support writes the codes
 * and then the bundle, and the Parcel constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.cctv_proxy;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdCCTVProxyStopPtz extends ProtocolCommand {

    /**
     * CmdCode "17:3" is these two decimal values joined by a colon.
     */
    public static int cmd_type = 17;
    private static int subcmd_type = 3;
    public static final String CmdCode = "17:3";

    /**
     * Create a request command for a camera
     * @param cam_id
     */
    public PCmdCCTVProxyStopPtz(int cam_id) {
        // This is the only parameter the stop request carries.
        this.params.putInt("cam_id", cam_id);
    }

    /**
     * Create a response command from the received fields
     * @param d
     */
    public PCmdCCTVProxyStopPtz(Map<String, String> d) {
    }

    @Override
    public String formatAsProtocol() {
        return CmdHeader(cmd_type, subcmd_type) + "|!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        try {
            // The count 3 matches cmd_type, subcmd_type and cam_id.
            p.writeMapBegin(3);
            p.write("cmd_type");	  p.write(cmd_type);
            p.write("subcmd_type");
            p.write(subcmd_type);
            // For an instance made from a reply map, the key is absent and getInt writes 0.
            p.write("cam_id"); 	p.write(this.params.getInt("cam_id"));
            p.writeMapEnd();
        } catch(IOException e) {
            // The exception is printed and not rethrown, so the caller cannot tell that the write
            // failed.
            e.printStackTrace();
        }
        return p;
    }

    public String getCameraId(){
        // Returns null rather than "0" when cam_id was never set, because getInt would otherwise
        // give 0.
        return this.params.containsKey("cam_id") ? String.valueOf(this.params.getInt("cam_id")) : null;
    }

    public String getVideoSourceID(){
        // Nothing in this class stores "cmd_name", so this returns whatever the bundle holds under
        // that key, which for locally built instances is null.
        return this.params.getString("cmd_name");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /*
     * Parcelable related tailgate
     */

    public PCmdCCTVProxyStopPtz(Parcel in) {
        // Overwrites the static codes shared by all instances, in the order writeToParcel uses.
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
        public PCmdCCTVProxyStopPtz createFromParcel(Parcel in) {
            return new PCmdCCTVProxyStopPtz(in);
        }

        public PCmdCCTVProxyStopPtz[] newArray(int size) {
            return new PCmdCCTVProxyStopPtz[size];
        }
    };

    @Override
    public String toString() {
        return "PCmdCCTVProxyStopPtz";
    }

}

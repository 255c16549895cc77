/*
 * Asks the proxy for a video URL for a camera, as command 17 with subcommand 1, and holds the URL
 * that comes back. The request constructor stores camera_id as an int, and formatAsProtocolStar
 * packs it with the type codes into a three-entry msgpack map. The response constructor keeps only
 * the "url" string. The getters read params, so which of them return values depends on the
 * constructor that was used. Parcel support writes the two codes and then the bundle.
 */
package it.obderix.sealux.protocol.cctv_proxy;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdCCTVProxyGetVideoUrl extends ProtocolCommand {

    /**
     * Unlike the cctv commands, these codes are decimal literals, so CmdCode "17:1" matches them
     * directly.
     */
    public static int cmd_type = 17;
    private static int subcmd_type = 1;
    public static final String CmdCode = "17:1";

    /**
     * Create a request command for a camera
     * @param camera_id
     */
    public PCmdCCTVProxyGetVideoUrl(int camera_id) {
        // Stored as an int, so getCameraId must convert it back to text.
        this.params.putInt("camera_id", camera_id);
    }

    /**
     * Create a response command from the received fields
     * @param d
     */
    public PCmdCCTVProxyGetVideoUrl(Map<String, String> d) {
        // Any field other than "url" in the reply map is ignored, and a missing "url" stores null.
        this.params.putString("url", (String)(d.get("url")));
    }

    @Override
    public String formatAsProtocol() {
        return CmdHeader(cmd_type, subcmd_type) + "|!";
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        try {
            // The count 3 covers the cmd_type, subcmd_type and camera_id pairs.
            p.writeMapBegin(3);
            p.write("cmd_type");	  p.write(cmd_type);
            p.write("subcmd_type");
            p.write(subcmd_type);
            // When the instance was built from a reply map, camera_id is absent and getInt yields
            // 0.
            p.write("camera_id"); 	p.write(this.params.getInt("camera_id"));
            p.writeMapEnd();
        } catch(IOException e) {
            // The exception is printed and the packer is returned anyway, possibly part written.
            e.printStackTrace();
        }
        return p;
    }

    public String getCameraId(){
        // Bundle.getInt returns 0 for a missing key, so the containsKey check separates "no
        // camera" (null) from camera 0 ("0").
        return this.params.containsKey("camera_id") ? Integer.toString(this.params.getInt("camera_id")) : null;
    }

    public String getVideoSourceID(){
        return this.params.getString("videosource_id");
    }

    public String getUrl(){
        return this.params.getString("url");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /*
     * Parcelable related tailgate
     */

    public PCmdCCTVProxyGetVideoUrl(Parcel in) {
        // The static codes are overwritten for every instance, and they are read in the same order
        // writeToParcel writes them.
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
        public PCmdCCTVProxyGetVideoUrl createFromParcel(Parcel in) {
            return new PCmdCCTVProxyGetVideoUrl(in);
        }

        public PCmdCCTVProxyGetVideoUrl[] newArray(int size) {
            return new PCmdCCTVProxyGetVideoUrl[size];
        }
    };

    @Override
    public String toString() {
        return "PCmdCCTVProxyGetVideoUrl";
    }

}

/*
 * Asks for camera records matching a query on camera id, as command 0x17 with subcommand 7, and
 * also holds the reply. The int constructor stores a query string that only formatAsProtocolStar
 * sends, as a three-entry msgpack map. The Map constructor keeps the reply's "cameras" string,
 * which getCameras returns. One instance therefore holds either a request or a response, never
 * both. Parceling sends the two type codes and then the params bundle.
 */
package it.obderix.sealux.protocol.cctv;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdCCTVGetCameras extends ProtocolCommand {

    /**
     * 0x17 is 23 and 0x07 is 7, which gives CmdCode "23:7".
     */
    public static int cmd_type = 0x17;
    private static int subcmd_type = 0x07;
    public static final String CmdCode = "23:7";

    /**
     * Create a request command using a query
     * @param camera_id
     */
    public PCmdCCTVGetCameras(int camera_id){
        // Example: camera_id 5 yields the query "camera.id == 5 ", including the trailing space.
        this.params.putString("query", String.format("camera.id == %d ",camera_id));
    }

    /**
     * Create a response command from the received fields
     * @param d
     */
    public PCmdCCTVGetCameras(Map<String, String> d) {
        // Only the "cameras" entry is copied and any other reply fields are dropped. If the key is
        // missing, a null string is stored.
        this.params.putString("cameras",(String)(d.get("cameras")));
    }

    @Override
    public String formatAsProtocol() {
        // The text form carries just the header and "|!", without the query.
        return CmdHeader(cmd_type, subcmd_type) + "|!";
    }

    public String getCameras(){
        return this.params.getString("cameras");
    }

    @Override
    public Packer formatAsProtocolStar(Packer p) {
        try {
            // The declared size 3 must equal the number of key/value pairs written below, or the
            // resulting map will be malformed.
            p.writeMapBegin(3);
            p.write("cmd_type");	p.write(cmd_type);
            p.write("subcmd_type");	p.write(subcmd_type);
            p.write("query"); p.write(this.params.getString("query"));
            p.writeMapEnd();
        } catch(IOException e) {
            // On an IOException the stack trace is printed and the packer is still returned,
            // possibly holding a partly written map.
            e.printStackTrace();
        }
        return p;
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /*
     * Parcelable related tailgate
     */

    public PCmdCCTVGetCameras(Parcel in) {
        // The static type fields are replaced for every instance. The order of the reads mirrors
        // writeToParcel.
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
        public PCmdCCTVGetCameras createFromParcel(Parcel in) {
            return new PCmdCCTVGetCameras(in);
        }

        public PCmdCCTVGetCameras[] newArray(int size) {
            return new PCmdCCTVGetCameras[size];
        }
    };

    @Override
    public String toString() {
        return "PCmdCCTVGetCameras";
    }

}

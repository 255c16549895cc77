/*
 * Builds an event-manager query whose only payload is a predicate string, and encodes it either as
 * pipe-separated text or as a MessagePack map. The String/int constructor assembles the predicate
 * once, and both encoders read it back through getPredicate. The command codes are static fields,
 * so the parcel constructor that reads them changes them for every instance.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdEventManager extends ProtocolCommand {
    /**
     * 0x0B is 11, matching this code. subcmd_type is assigned only in the parcel constructor, so
     * otherwise it keeps Java's default of 0.
     */
    public static final String CmdCode = "11:0";

    public static int cmd_type = 0x0B;
    private static int subcmd_type;

    public PCmdEventManager(String type, int area) {
        super();
        // For type "alarm" and area 3 this stores the text type == 'alarm' and area =='3'.
        params.putString("predicate", "type == '" + type + "' and area =='" + Integer.toString(area) + "'");
    }

    public PCmdEventManager(Map<String, String> p) {
        super();
    }

    private String getPredicate() {
        return params.getString("predicate");
    }

	/*!
	 * @abstract  formatting a command
	 *
	 * @return A complete string prepared for sending
	 */

    public String formatAsProtocol() {
        String fmtstr = String.format("predicate:%s", getPredicate());
        return CmdHeader(cmd_type, subcmd_type) + "|" + fmtstr + "!";

    }

    public Packer formatAsProtocolStar(Packer pk) {
        try {
            // The count 4 must equal the number of key/value pairs written below. cid is always
            // -1.
            pk.writeMapBegin(4);
            pk.write("cmd_type");
            pk.write(cmd_type);
            pk.write("subcmd_type");
            pk.write(subcmd_type);
            pk.write("cid");
            pk.write(-1);
            pk.write("predicate");
            pk.write(getPredicate());
            pk.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pk;
    }



    public String toString() {
        return String.format("Panel::get:  PanelIds %s", params.getString("panelidlist"));
    }

    public int getCmdType() {
        return cmd_type;
    }





    // Parcelable
    public PCmdEventManager(Parcel in) {
        // Reads in the order writeToParcel writes: type, then sub-type, then the bundle.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(this.params);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public PCmdEventManager createFromParcel(Parcel in) {
            return new PCmdEventManager(in);
        }

        public PCmdEventManager[] newArray(int size) {
            return new PCmdEventManager[size];
        }
    };
}

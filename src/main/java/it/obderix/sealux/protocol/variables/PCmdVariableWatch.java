/*
 * Builds a command that carries one "query" string in the inherited params bundle and turns it
 * into three forms: a MessagePack map, a text line, and an Android Parcel. Every output reads the
 * query back from params with getString, so the key must be set before formatting.
 */
package it.obderix.sealux.protocol.variables;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdVariableWatch extends ProtocolCommand {

    /**
     * The code string joins the two type numbers below, 1 and 25, with a colon.
     */
    public static final String CmdCode = "1:25";

    public static int cmd_type    = 1;
    private static int subcmd_type = 25;

    public PCmdVariableWatch(String query_param) {
        super();

        params.putString("query", query_param);
    }

    public PCmdVariableWatch(Map<String, String> my_params) {
        super();
    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        String query = params.getString("query");

        try {

            // The map header declares three entries, so it must match the three key/value pairs
            // written below; adding a field means raising this count.
            packer.writeMapBegin(3);

            packer.write("cmd_type");
            packer.write(cmd_type);

            packer.write("subcmd_type");
            packer.write(subcmd_type);

            packer.write("query");
            packer.write(query);

            packer.writeMapEnd();

        } catch (IOException e) {e.printStackTrace();}

        // If a write throws, the stack trace is printed and the same packer is returned, with the
        // map possibly unfinished.
        return packer;

    }

    public String formatAsProtocol() {

        String s = CmdHeader(cmd_type, subcmd_type);
        String query = params.getString("query");

        // For a query "x", the result is the header text followed by "|query:x!".
        s += "|";
        s += String.format("query:%s", query);
        s += "!";

        return(s);
    }

    public String toString() {
        String log_str = "PCmdVariableWatch ";

        log_str += " query: "
                + params.getString("query");


        return log_str;
    }


    /* Parcelable protocol */

    public PCmdVariableWatch(Parcel in) {
        super();

        // Fields are read in the same order writeToParcel writes them: two ints, then the bundle.
        // Changing one side alone misaligns the read.
        cmd_type = in.readInt();

        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);

        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public PCmdVariableWatch createFromParcel(Parcel in) {
            return new PCmdVariableWatch(in);
        }

        public PCmdVariableWatch[] newArray(int size) {
            return new PCmdVariableWatch[size];
        }
    };

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() {
        return subcmd_type;
    }
}

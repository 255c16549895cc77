package it.obderix.sealux.protocol.variables;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * A PCmd class used to handle the service variables unwatch protocol command.
 */
public class PCmdVariableUnWatch extends ProtocolCommand {

    /**
     * cmd_type.
     */
    public static int cmd_type = 1;
    /**
     * subcmd_type.
     */
    private static int subcmd_type = 26;


    /**
     * The command code.
     */
    public static final String CmdCode = "1:26";

    /**
     * A PCmdVariableUnWatch can be created by giving the query.
     *
     * @param query the query to unwatch
     */
    public PCmdVariableUnWatch(final String query) {

        params.putString("query", query);
    }

    /**
     * A PCmdVariableUnWatch can be created from a map of parameters; the map is not read.
     *
     * @param map the map of the parameters
     */
    public PCmdVariableUnWatch(final Map<String, String> map) {
    }

    @Override
    public String formatAsProtocol() {

        // For example, query "lights" appends "|query:lights!". After the map constructor the
        // field reads "query:null".
        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("query:%s", params.getString("query")) + "!";

    }

    /**
     * Gets the MsgPack representing the command.
     *
     * @return the packer representing in MsgPack the command.
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {

        final String query = params.getString("query");
        try {
            // The 3 must equal the pairs written: cmd_type, subcmd_type and query.
            packer.writeMapBegin(3);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("query");
            packer.write(query);
            packer.writeMapEnd();
        } catch (IOException e) {
            // The exception is only printed, and the packer is still returned, possibly with a
            // partly written map.
            e.printStackTrace();
        }

        return packer;
    }

    /**
     * @return a String representing the command.
     */
    @Override
    public String toString() {

        return "PCmdVariableWatch "
                + " query: " + params.getString("query");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() {
        return subcmd_type;
    }

    /**
     * A PCmdVariableUnWatch can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdVariableUnWatch(Parcel in) {

        // The read order must match writeToParcel: cmd_type, subcmd_type, then the params Bundle.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    /**
     * Set a CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdVariableUnWatch createFromParcel(final Parcel in) {
            return new PCmdVariableUnWatch(in);
        }

        @Override
        public PCmdVariableUnWatch[] newArray(final int size) {
            return new PCmdVariableUnWatch[size];
        }
    };

    /**
     * describeContents.
     *
     * @return an integer.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Make this class Parcelable by overriding the following 2 methods.
     *
     * @param dest  The Parcel.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }
}

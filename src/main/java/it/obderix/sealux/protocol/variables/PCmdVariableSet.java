package it.obderix.sealux.protocol.variables;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.json.JSONObject;
import org.msgpack.packer.Packer;

/**
 * A PCmd class used to handle the variable set protocol command.
 */
public class PCmdVariableSet extends ProtocolCommand {

    /**
     * cmd_type.
     */
    public static int cmd_type = 1;
    /**
     * subcmd_type.
     */
    private static int subcmd_type = 24;

    /**
     * The command code.
     */
    public static final String CmdCode = "1:24";

    /**
     * A PCmdVariableSet can be created by giving the name space, the variable id, the type and the value.
     *
     * @param ns the variable NS name
     * @param id the variable Id
     */
    public PCmdVariableSet(final String ns, final String id, final String type, final String value) {

        // ns and id are stored even when null, while type and value are stored only when non-null.
        params.putString("ns", ns);
        params.putString("id", id);

        if (type != null)
            params.putString("type", type);

        if (value != null)
            params.putString("value", value);

    }

    /**
     * A PCmdVariableSet can be created from a map of parameters; the map is not read.
     *
     * @param map the map of the parameters
     */
    public PCmdVariableSet(final Map<String, String> map) {
    }

    @Override
    public String formatAsProtocol() {

        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("ns:%s", params.getString("ns")) + "!"
                + String.format("id:%s", params.getString("id")) + "!"
                + String.format("type:%s", params.getString("type")) + "!"
                + String.format("value:%s", params.getString("value")) + "!";

    }

    /**
     * Gets the MsgPack representing the command.
     *
     * @return the packer representing in MsgPack the command.
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {

        final String ns = params.getString("ns");
        final String id = params.getString("id");
        final String type = params.getString("type");

        final String value = params.getString("value");

        JSONObject json;

        try {

            // The 6 must equal the pairs written. The "value" key is written before its value is
            // chosen, so each branch below must write exactly one value.
            packer.writeMapBegin(6);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("ns");
            packer.write(ns);
            packer.write("id");
            packer.write(id);
            packer.write("type");
            packer.write(type);
            packer.write("value");

            // For ids starting with "active.", an integer string value goes out as a
            // boolean: "1" becomes true, while any other integer such as "0" or "2" becomes false.
            // Any other value is sent raw. id must be non-null here.
            if(id.startsWith("active.")) {
                try {
                    packer.write(Integer.parseInt(value) == 1);
                } catch (NumberFormatException e) {
                    packer.write(value);
                }
            } else {
                try {

                    // JSON object text goes out as a MsgPack map. Any other text makes the
                    // constructor throw, and the inner catch sends the raw string instead.
                    json = new JSONObject(value);

                    if (json instanceof JSONObject) {
                        packer.write(PCmdVariableGet.toPackable(json));
                    }
                } catch (Throwable e) {
                    // not a JSON object: send the raw value
                    packer.write(value);
                }
            }

            packer.writeMapEnd();
        } catch (Throwable e) {
            // Failures outside the inner catch are only printed, and the packer is returned with
            // whatever was already written.
            e.printStackTrace();
        }

        return packer;
    }

    /**
     * A PCmdVariableSet can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdVariableSet(Parcel in) {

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
        public PCmdVariableSet createFromParcel(final Parcel in) {
            return new PCmdVariableSet(in);
        }

        @Override
        public PCmdVariableSet[] newArray(final int size) {
            return new PCmdVariableSet[size];
        }
    };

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

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public int getSubCmdType() {
        return subcmd_type;
    }

    /**
     * @return count.
     */
    public int getCount() {
        return params.getInt("count");
    }

    /**
     * @return var ns.
     */
    public String getVarNS() {
        return params.getString("ns");
    }

    /**
     * @return var id.
     */
    public String getVarId() {
        return params.getString("id");
    }

    /**
     * @return var value.
     */
    public String getVarValue() {
        return params.getString("value");
    }


    /**
     * describeContents.
     *
     * @return an integer.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * @return a String representing the command.
     */
    @Override
    public String toString() {
        return "PCmdVariableSet";
    }
}

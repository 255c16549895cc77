package it.obderix.sealux.protocol.variables;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.packer.Packer;

/**
 * A PCmd class used to handle the variable get protocol command.
 */
public class PCmdVariableGet extends ProtocolCommand {

    /**
     * cmd_type.
     */
    public static int cmd_type = 1;
    /**
     * subcmd_type.
     */
    private static int subcmd_type = 23;

    /**
     * The command code.
     */
    public static final String CmdCode = "1:23";

    /**
     * A PCmdVariableGet can be created by giving a "ns.id" path.
     *
     * @param path the variable path, name space and id separated by a dot
     */
    public PCmdVariableGet(String path) {
        String ns = null;
        String id = null;

        // split takes a regex, so the dot is escaped. An unescaped "." would match every character
        // and leave no pieces.
        final String[] vals = path.split("\\.");

        // "lights.kitchen" gives ns "lights" and id "kitchen". In "a.b.c" the "c" is dropped, and
        // "lights" alone stores no "id" key.
        if (vals.length > 0)
            ns = vals[0];
        if (vals.length > 1)
            id = vals[1];

        if (ns != null)
            params.putString("ns", ns);
        if (id != null)
            params.putString("id", id);

        // Both fields are fixed to the text "true" whatever the path holds.
        params.putString("type", "true");
        params.putString("value", "true");
    }


    /**
     * A PCmdVariableGet can be created by giving the name space, the variable id, the type and the value.
     *
     * @param ns the name space
     * @param id the variable Id
     */
    public PCmdVariableGet(final String ns, final String id, final String type, final String value) {

        params.putString("ns", ns);
        params.putString("id", id);

        // A null type or value leaves its key absent, and getString then returns null for it.
        if (type != null)
            params.putString("type", type);
        if (value != null)
            params.putString("value", value);
    }


    /**
     * A PCmdVariableGet can be created from a map of parameters.
     *
     * @param map the map of the parameters: "id", "ns", "op", "value"
     */
    public PCmdVariableGet(final Map<String, String> map) {
        // Entries are copied without parsing, and absent ones are stored as null. "type" is not
        // taken from the map, and "op" is stored only here.
        params.putString("id", map.get("id"));
        params.putString("ns", map.get("ns"));
        params.putString("op", map.get("op"));
        params.putString("value", map.get("value"));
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

        Object json;

        try {

            // Parsing happens before writeMapBegin. Text that is not a JSON object, such as the
            // path constructor's "true", goes out as it is, as PCmdVariableSet sends it.
            try {
                json = new JSONObject(value);
            } catch (JSONException notAnObject) {
                json = value;
            }

            // The 6 must equal the pairs written: cmd_type, subcmd_type, ns, id, type and value.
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

            // The members of a JSON object are copied into a Map so that value goes out as a
            // MsgPack map rather than a string.
            packer.write(toPackable(json));

            packer.writeMapEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return packer;
    }

    static Object toPackable(final Object v) throws JSONException {
        if (v == JSONObject.NULL)
            return null;
        if (v instanceof JSONObject) {
            final JSONObject o = (JSONObject) v;
            final Map<String, Object> m = new HashMap<>();
            final Iterator<String> it = o.keys();
            while (it.hasNext()) {
                final String k = it.next();
                m.put(k, toPackable(o.get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            final JSONArray a = (JSONArray) v;
            final List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++)
                l.add(toPackable(a.get(i)));
            return l;
        }
        return v;
    }

    public final String getID()  {
        return params.getString("id");
    }

    public final String getNs() {
        return params.getString("ns");
    }

    public final String getOp() {
        return params.getString("op");
    }

    public final String getValue() {
        return params.getString("value");
    }

    /**
     * @return the binary representation of the PCmdVariableGet instance.
     */
    @Override
    public String formatAsProtocol() {

        // For example, ns "lights", id "k1", type "bool" and value "1" append
        // "|ns:lights|id:k1|type:bool|value:1!". A key that was never stored prints as "null".
        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("ns:%s", params.getString("ns")) + "|"
                + String.format("id:%s", params.getString("id")) + "|"
                + String.format("type:%s", params.getString("type")) + "|"
                + String.format("value:%s", params.getString("value")) + "!";

    }

    /**
     * @return a String representing the command.
     */
    @Override
    public String toString() {

        // Shows op rather than type, and op is set only by the map constructor.
        return "PCmdVariableGet "
                + " name:" + getID()
                + " ns:" + getNs()
                + " op:" + getOp()
                + " value:" + getValue();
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
     * A PCmdVariableGet can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdVariableGet(Parcel in) {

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
        public PCmdVariableGet createFromParcel(final Parcel in) {
            return new PCmdVariableGet(in);
        }

        @Override
        public PCmdVariableGet[] newArray(final int size) {
            return new PCmdVariableGet[size];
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
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    /**
     * @return the count.
     */
    public int getCount() {
        return params.getInt("count");
    }
}

package it.obderix.sealux.protocol.steward;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

/**
 * A PCmd class used to handle the steward call protocol command.
 */
public class PCmdStewardCall extends ProtocolCommand {

    /** cmd_type.*/
    public static int cmd_type = 2;

    /** subcmd_type.*/
    private static int subcmd_type = 10;

    /** The command code.*/
    public static final String CmdCode = "2:10";

    /**
     * A PCmdStewardCall can be created by giving the transaction id, the source and destination gateways.
     *
     * @param tid the transaction id
     * @param gs  the source gateway
     * @param gd  the destination gateway
     */
    public PCmdStewardCall(final int tid, final int gs, final int gd) {

        params.putInt("tid", tid);
        params.putInt("gs", gs);
        params.putInt("gd", gd);

    }

    /**
     * A PCmdStewardCall can be created by giving the transaction id, the source and destination gateways.
     *
     * @param map a map of the call parameters
     */
    public PCmdStewardCall(final Map<String, String> map) {

        // tid, gs and gd must each be present as decimal integers. A missing or non-numeric entry
        // makes Integer.parseInt throw NumberFormatException. If errmsg is absent, it is stored as
        // null.
        params.putInt("tid", Integer.parseInt(map.get("tid")));
        params.putInt("gs", Integer.parseInt(map.get("gs")));
        params.putInt("gd", Integer.parseInt(map.get("gd")));
        params.putString("errmsg", map.get("errmsg"));

    }

    /**
     * @return the binary representation of the PCmdStewardCall instance.
     */
    @Override
    public String formatAsProtocol() {

        // Fields go in tid, gs, gd order as key:value pairs joined by "|", and "!" ends the
        // message. For example, tid 7, gs 1, gd 3 appends "|tid:7|gs:1|gd:3!" after the header.
        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("tid:%s", Integer.toString(params.getInt("tid"))) + "|"
                + String.format("gs:%s", Integer.toString(params.getInt("gs"))) + "|"
                + String.format("gd:%s", Integer.toString(params.getInt("gd"))) + "!";

    }

    /**
     * MsgPack dummy
     */
    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
        // Writes nothing, so this command has no MsgPack body and the packer comes back as given.
        return packer;
    }

    /**
     * @return a String representing the command.
     */
    @Override
    public String toString() {

        // errmsg is left out of this text even when the map constructor set it.
        return "PCmdStewardCall "
                + " tid: " + Integer.toString(params.getInt("tid"))
                + " gs: " + Integer.toString(params.getInt("gs"))
                + " gd: " + Integer.toString(params.getInt("gd"));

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
     * A PCmdStewardCall can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdStewardCall(Parcel in) {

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
        public PCmdStewardCall createFromParcel(final Parcel in) {
            return new PCmdStewardCall(in);
        }

        @Override
        public PCmdStewardCall[] newArray(final int size) {
            return new PCmdStewardCall[size];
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
     *
     * @return the error message included in a call response message.
     */
    public String getErrMsg() {
        // Only the map constructor stores errmsg, so after the int constructor this returns null.
        return params.getString("errmsg");
    }
}

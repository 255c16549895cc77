package it.obderix.sealux.protocol.steward;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

/**
 * A PCmd class used to handle the steward call cancel protocol command.
 */
public class PCmdStewardCancel extends ProtocolCommand {

    /** cmd_type.*/
    public static int cmd_type = 2;

    /** subcmd_type.*/
    private static int subcmd_type = 11;

    /** The command code.*/
    public static final String CmdCode = "2:11";

    /**
     * A PCmdStewardCancel can be created by giving the transaction id, the source and destination gateways.
     *
     * @param tid the transaction id
     * @param gs  the source gateway
     * @param gd  the destination gateway
     */
    public PCmdStewardCancel(final int tid, final int gs, final int gd) {

        params.putInt("tid", tid);
        params.putInt("gs", gs);
        params.putInt("gd", gd);

    }

    /**
     * A PCmdStewardCancel can be created from a map of parameters; the map is not read.
     *
     * @param map a map of cancel call parameters
     */
    public PCmdStewardCancel(final Map<String, String> map) {

    }

    /**
     * @return the binary representation of the PCmdStewardCancel instance.
     */
    @Override
    public String formatAsProtocol() {

        // The map constructor stores no keys, so Bundle.getInt yields 0 for each one and the
        // fields read "|tid:0|gs:0|gd:0!".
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

        // Shows zeros for any field that was never stored, for the same reason as
        // formatAsProtocol.
        return "PCmdStewardCancel "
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
     * A PCmdStewardCancel can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdStewardCancel(Parcel in) {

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
        public PCmdStewardCancel createFromParcel(final Parcel in) {
            return new PCmdStewardCancel(in);
        }

        @Override
        public PCmdStewardCancel[] newArray(final int size) {
            return new PCmdStewardCancel[size];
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

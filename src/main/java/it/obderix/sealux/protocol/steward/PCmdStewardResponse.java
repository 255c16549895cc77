package it.obderix.sealux.protocol.steward;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.core.MessageBufferPacker;

/**
 * A pseudo PCmd class used to handle the steward response protocol command.
 */
public class PCmdStewardResponse extends ProtocolCommand {

    /** cmd_type.*/
    public static int cmd_type = 2;

    /** subcmd_type.*/
    private static int subcmd_type = 12;

    /** The command code.*/
    public static final String CmdCode = "2:12";

    /**
     * A PCmdStewardResponse can be created by giving the transaction id, the destination gateway and the error message.
     *
     * @param map the response message map
     */
    public PCmdStewardResponse(final Map<String, String> map) {

        // tid and gd must be present as decimal integers, or Integer.parseInt throws
        // NumberFormatException. If errmsg is absent, it is stored as null. No gs is kept for a
        // response.
        params.putInt("tid", Integer.parseInt(map.get("tid")));
        params.putInt("gd", Integer.parseInt(map.get("gd")));
        params.putString("errmsg", map.get("errmsg"));

    }

    /**
     * @return a String representing the command.
     */
    @Override
    public String toString() {

        // errmsg is left out of this text. Read it through getErrMsg.
        return "PCmdStewardResponse "
                + " tid: " + Integer.toString(params.getInt("tid"))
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
     * A PCmdStewardResponse can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdStewardResponse(Parcel in) {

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
        public PCmdStewardResponse createFromParcel(final Parcel in) {
            return new PCmdStewardResponse(in);
        }

        @Override
        public PCmdStewardResponse[] newArray(final int size) {
            return new PCmdStewardResponse[size];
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
     * @return the gd gateway related to the response
     */
    public int getGd() {
        return params.getInt("gd");
    }

    /**
     *
     * @return the transaction id
     */
    public int getTid() {
        return params.getInt("tid");
    }

    /**
     *
     * @return the error message associated to the response
     */
    public String getErrMsg() {
        return params.getString("errmsg");
    }

    /**
     * MsgPack dummy
     */
    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
        // Writes nothing, so the packer is returned as given.
        return packer;
    }
}

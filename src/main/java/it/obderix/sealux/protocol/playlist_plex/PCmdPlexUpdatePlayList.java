package it.obderix.sealux.protocol.playlist_plex;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Update-playlist command, code 10:18. The old text form carries only the header. The id, puser
 * and desc values travel only in the MsgPack form.
 */
public class PCmdPlexUpdatePlayList extends ProtocolCommand {
    /**
     * cmd_type.
     */
    public static int cmd_type = 10;
    /**
     * subcmd_type.
     */
    private static int subcmd_type = 18;

    /**
     * The command code.
     */
    public static final String CmdCode = "10:18";

    /**
     *
     * @param puser the user that created the playlist id
     * @param desc the description of the playlist id
     * @param id the playlist id
     */
    public PCmdPlexUpdatePlayList(String puser, String desc, int id) {
        // These keys are the ones formatAsProtocolStar and the getters read back, so a rename here
        // must be made there too.
        params.putString("desc", desc);
        params.putString("puser", puser);
        params.putInt("id", id);
    }

    /**
     * Creates a PCmdPlexUpdatePlayList from a map of captured parameters; the map is not read.
     *
     * @param map the map of the parameters.
     */
    public PCmdPlexUpdatePlayList(Map<String, String> map) {
    }

    /**
     * Gets the string which represents in binary protocol the command (not MsgPack- It's the old protocol!).
     *
     * @return the string representing in binary protocol the command.
     */
    @Override
    public String formatAsProtocol() {
        // Closes the message right after the header with "!", so none of the params are sent in
        // this form.
        return CmdHeader(cmd_type, subcmd_type) + "!";
    }

    /**
     * Gets the MsgPack representing the command.
     *
     * @return the packer representing in MsgPack the command.
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try {
            // The 5 must equal the key/value pairs written below: cmd_type, subcmd_type, id, puser
            // and desc.
            packer.writeMapBegin(5);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("id");
            // Bundle.getInt yields 0 when "id" was never stored, as happens after the map
            // constructor.
            packer.write(params.getInt("id"));
            packer.write("puser");
            packer.write(params.getString("puser"));
            packer.write("desc");
            packer.write(params.getString("desc"));
            packer.writeMapEnd();
        } catch (IOException e) {
            // The exception is only printed, and the packer is still returned, possibly with a
            // partly written map.
            e.printStackTrace();
        }
        return packer;
    }

    /**
     *
     * @return a String representing the command.
     */
    @Override
    public String toString() {
        return String.format("PlayList::Update_PlayList: desc %s", params.get("desc"));
    }

    /**
     *
     * @return the playlist id
     */
    public int getPlayListId() {
        return params.getInt("id");
    }

    /**
     *
     * @return the pterm
     */
    public String getPterm() {
        return params.getString("pterm");
    }

    /**
     *
     * @return the puser
     */
    public String getPuser() {
        return params.getString("puser");
    }
    /**
     *
     * @return the description of the playlist id
     */
    public String getDescription() {
        return params.getString("desc");
    }


    /**
     *
     * @return the author of the playlist id
     */
    public String getAuthor() {
        return params.getString("author");
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /**
     * A PCmdPlexUpdatePlayList can be created from an input Parcel.
     *
     * @param in A high-level object used to transmit data.
     */
    public PCmdPlexUpdatePlayList(Parcel in) {
        // The read order must match writeToParcel: cmd_type, subcmd_type, then the params Bundle.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PCmdPlexUpdatePlayList createFromParcel(final Parcel in) {
            return new PCmdPlexUpdatePlayList(in);
        }

        @Override
        public PCmdPlexUpdatePlayList[] newArray(final int size) {
            return new PCmdPlexUpdatePlayList[size];
        }
    };

    /**
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Make this class Parcelable by overriding the following 2 methods.
     *
     * @param dest The Parcel.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        // Keep this order in step with the Parcel constructor, which reads the values back
        // positionally.
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }
}

/*
 * Requests the GS value of one terminal (command 1, subcommand 1) and parses the reply that
 * carries it. A request is built from a terminal id and serialized as "|tid:N!" text after the
 * header, or as a three-entry MessagePack map. A reply is built from the parsed key/value map. The
 * class also defines its own Parcel round trip, which writes and reads cmd_type, then subcmd_type,
 * then the params bundle.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdConfigGetGS extends ProtocolCommand {

	public static final String CmdCode = "1:1";

    public static int cmd_type = 1;
	private static int subcmd_type = 1;

	public PCmdConfigGetGS(int terminalID) {
        params.putInt("tid", terminalID);
    }

	@Override
	public String formatAsProtocol() {
        // Example: terminal 12 gives the header followed by "|tid:12!".
        return CmdHeader(cmd_type, subcmd_type) + "|"
                + String.format("tid:%d", params.getInt("tid")) + "!";
	}

	public PCmdConfigGetGS(Map<String, String> response) {
		// A reply without "gs" stores -1 so that getGS can report the failure. "tid" is required,
		// and a missing one makes Integer.parseInt throw.
		if (response.containsKey("gs"))
			params.putInt("gs", Integer.parseInt(response.get("gs")));
		else
			params.putInt("gs", -1); // FAIL
		params.putInt("tid", Integer.parseInt(response.get("tid")));
	}

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
	    try {
            packer.writeMapBegin(3);
            packer.write("cmd_type");
            packer.write(cmd_type);
            packer.write("subcmd_type");
            packer.write(subcmd_type);
            packer.write("tid");
            packer.write(params.getInt("tid"));
            packer.writeMapEnd();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    return packer;
	}

	public PCmdConfigGetGS(Parcel in) {
        // Fields are read in the same order writeToParcel wrote them; the two ints go into static
        // fields that every instance of this class shares.
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

	@Override
	public String toString() {
		return String.format("Config::GetGS: tid %d", params.getInt("tid"));
	}

	public int getTid() {
		return params.getInt("tid");
	}

	public int getGS() {
		return params.getInt("gs");
	}

	/**
	 * Android rebuilds the object through this static CREATOR, which hands the Parcel to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdConfigGetGS createFromParcel(Parcel in) {
            return new PCmdConfigGetGS(in);
        }

        public PCmdConfigGetGS[] newArray(int size) {
            return new PCmdConfigGetGS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }

    @Override
    public int getCmdType() {
        return cmd_type;
    }
}

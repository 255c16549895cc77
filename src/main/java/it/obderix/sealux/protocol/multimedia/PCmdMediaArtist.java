/*
 * Holds one artist entry, an id and a name, taken from a parsed protocol map. Unlike the terminal
 * commands it sends no fields: formatAsProtocol yields only the terminator and
 * formatAsProtocolStar packs nothing. It still parcels the same way, writing the two type numbers
 * followed by the params bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaArtist extends ProtocolCommand {
	public final static String CmdCode="3:14";
	
	public static int cmd_type=3;
	private static int subcmd_type=14;

	/**
	 * Leaves params empty, so getID and getName return null.
	 */
	public PCmdMediaArtist(){
		super();
	}
	public PCmdMediaArtist(Map<String, String> par) {
		super();
		params.putString("name", par.get("name"));
		params.putString("id", par.get("id"));
	}

	@Override
	public String formatAsProtocol(){		
		return "!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		return packer;
	}
	
	@Override
	public String toString() {
		// For id "7" and name "A", this reads "Media::artist 7:A".
		return String.format("Media::artist %s:%s",getID(),getName());
	}
	
	public String getID() {
		return params.getString("id");
	}
	public String getName() {
		return params.getString("name");
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdMediaArtist createFromParcel(Parcel in) {
			return new PCmdMediaArtist(in);
		}

		public PCmdMediaArtist[] newArray(int size) {
			return new PCmdMediaArtist[size];
		}
	};

	public int getCmdType() {
		return PCmdMediaArtist.cmd_type;
	}

	/**
	 * Reads mirror writeToParcel; the static type fields take the values read.
	 */
	public PCmdMediaArtist(Parcel in) {
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
		params = in.readBundle();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);
	}
}

/*
 * Activates a scene (command 5:1) identified only by its scene id, taken from an int, a string map
 * or a Scene. The command is sent as a text line and passed between components as a Parcelable.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdSceneActivate extends ProtocolCommand {

	// command type 5, subcommand type 1
	public static int cmd_type = 5;
	private static int subcmd_type = 1;

	// command code 
	public static final String CmdCode = "5:1";

	public PCmdSceneActivate(int sid) {
		params.putInt("sid", sid);
	}

	public PCmdSceneActivate(Map<String, String> extras) {
		// Integer.parseInt throws NumberFormatException if sid is missing or not numeric.
		params.putInt("sid", Integer.parseInt(extras.get("sid")));
	}

	public PCmdSceneActivate(Scene s) {
		params.putInt("sid", s.getSid());
	}

	@Override
	public String formatAsProtocol() {
		StringBuilder sb = new StringBuilder(
				CmdHeader(cmd_type, subcmd_type));
		// With sid 7 the line is the header followed by "|sid:7!".
		sb.append("|").append(String.format("sid:%d", params.getInt("sid")));
		sb.append("!");
		return sb.toString();
	}

	@Override
	public String toString() {
		return String.format("Scene::activate: SID %d", params.getInt("sid"));
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	public PCmdSceneActivate(Parcel in) {
		// Reads in writeToParcel order: two ints, then the Bundle holding sid. The static type
		// fields are overwritten for every instance.
		PCmdSceneActivate.cmd_type = in.readInt();
		PCmdSceneActivate.subcmd_type = in.readInt();
		this.params = in.readBundle();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PCmdSceneActivate.cmd_type);
		dest.writeInt(PCmdSceneActivate.subcmd_type);
		dest.writeBundle(params);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	// The (Static) CREATOR for this Parcelable object.

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PCmdSceneActivate createFromParcel(Parcel p) {
			return new PCmdSceneActivate(p);
		}

		@Override
		public PCmdSceneActivate[] newArray(int size) {
			return new PCmdSceneActivate[size];
		}
	};
}

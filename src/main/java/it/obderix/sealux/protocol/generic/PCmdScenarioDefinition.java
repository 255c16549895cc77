/*
 * Requests the definition of one scenario by its id (command 5:5). It can also carry the
 * scenario's name, area, position and id lists, taken from a string map or a Scene. Only sid is
 * sent in the text line; the other values stay in the Bundle that crosses a Parcel.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdScenarioDefinition extends ProtocolCommand {

	// command type 5, subcommand type 5
	public static int cmd_type = 5;
	private static int subcmd_type = 5;

	// command code 
	private static final int DOMO_CMDTYPE = 2;
	public static final String CmdCode = "5:5";

	public PCmdScenarioDefinition(int sid) {
		params.putInt("sid", sid);
	}

	public PCmdScenarioDefinition(Map<String, String> extras) {
		// sid, area and pos go through Integer.parseInt, so a missing or non-numeric entry throws
		// NumberFormatException.
		params.putInt("sid", Integer.parseInt(extras.get("sid")));
		params.putString("name", extras.get("name"));
		params.putInt("area", Integer.parseInt(extras.get("area")));
		params.putInt("pos", Integer.parseInt(extras.get("pos")));
		params.putString("tidlist", extras.get("tidlist"));
		params.putString("yaslist", extras.get("yaslist"));
	}

	public PCmdScenarioDefinition(Scene s) {
		params.putInt("area", s.getAreaId());
		params.putString("name", s.getName());
		params.putInt("pos", s.getPos());
		params.putInt("sid", s.getSid());
		params.putString("tidlist", s.getTidlist());
		params.putString("yaslist", s.getYaslist());
	}

	@Override
	public String formatAsProtocol() {
		// This uses the three-argument header form, passing -1 as the extra argument.
		StringBuilder sb = new StringBuilder(
				CmdHeader(cmd_type, subcmd_type, -1));
		// For sid 7 the line ends in "|sid:7!".
		sb.append("|").append(String.format("sid:%d", params.getInt("sid")));
		sb.append("!");
		return sb.toString();
	}

	@Override
	public String toString() {
		return String.format("Scene::definition: SID %d", params.getInt("sid"));
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	public int getCmdCount() {
		return params.getInt("cmdCount");
	}

	public PCmdScenarioDefinition(Parcel in) {
		// Assigns the static type fields, which changes them for every instance. The read order
		// matches writeToParcel.
		PCmdScenarioDefinition.cmd_type = in.readInt();
		PCmdScenarioDefinition.subcmd_type = in.readInt();
		this.params = in.readBundle();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PCmdScenarioDefinition.cmd_type);
		dest.writeInt(PCmdScenarioDefinition.subcmd_type);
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
		public PCmdScenarioDefinition createFromParcel(Parcel p) {
			return new PCmdScenarioDefinition(p);
		}

		@Override
		public PCmdScenarioDefinition[] newArray(int size) {
			return new PCmdScenarioDefinition[size];
		}
	};
}

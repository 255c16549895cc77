/*
 * Builds the 5:0 command that requests the scenes of an area; formatAsProtocol sends only the area
 * field after the header. sid, name and pos are stored in the params Bundle by the Map constructor
 * and read back through the getters.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdSceneGet extends ProtocolCommand {

	public static int cmd_type = 5;
	private static int subcmd_type = 0;

	public static final String CmdCode = "5:0";

	@Override
	public String formatAsProtocol() {
		String c = CmdHeader(cmd_type, subcmd_type);

		// ^, !, | separatori
		c += "|" + String.format("area:%d", params.getInt("area"));
		c += "!";
		return c;
	}

	@Override
	public String toString() {
		// With the area-only constructor, sid reads 0 and name null, since Bundle returns those
		// defaults for absent keys.
		return String.format("Scene::get: SID %d, name %s", params.getInt("sid"),params.getString("name"));

	}
	
	public PCmdSceneGet(int area) {
		params.putInt("area", area);
	}

	/**
	 * Sets sid and the scene's area, which formatAsProtocol sends.
	 */
	public PCmdSceneGet(Scene scene) {
		params.putInt("area", scene.getAreaId());
		params.putInt("sid", scene.getSid());
	}


	public PCmdSceneGet(Map<String, String> osc) {
		params.putInt("area", Integer.parseInt(osc.get("area")));
		params.putInt("sid", Integer.parseInt(osc.get("sid")));
		// A missing name becomes "", while a missing area, sid or pos makes Integer.parseInt throw
		// NumberFormatException.
		params.putString("name", osc.get("name") == null ? "" : osc.get("name")) ;
		params.putInt("pos", Integer.parseInt(osc.get("pos")));
	}

	public int getSid() {
		return params.getInt("sid");
	}
	
	public String getName() {
		return params.getString("name") ;
	}

	public int getPos() {
		return params.getInt("pos");
	}
	
	@Override
	public int getCmdType() {
		return cmd_type;
	}

	/**
	 * Reads in writeToParcel's order and assigns the static codes for the whole class.
	 */
	public PCmdSceneGet(Parcel source) {
		cmd_type = source.readInt();
		subcmd_type = source.readInt();
		params = source.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PCmdSceneGet createFromParcel(Parcel source) {
			return new PCmdSceneGet(source);
		}

		@Override
		public PCmdSceneGet[] newArray(int size) {
			return new PCmdSceneGet[size];
		}
	};

}

/*
 * Builds the 5:2 command that deletes a scene by sid: formatAsProtocol emits the header, a single
 * sid field and the closing '!'. Each of the three data constructors only stores the sid in the
 * params Bundle. The Parcel constructor and writeToParcel copy the static codes and the Bundle in
 * the same order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.Scene;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdSceneDelete extends ProtocolCommand {

	public static int cmd_type = 5;
	private static int subcmd_type = 2;

	public static final String CmdCode = "5:2";

	@Override
	public String formatAsProtocol() {
		String c = CmdHeader(cmd_type, subcmd_type);

		// ^, !, | separatori
		c += "|" + String.format("sid:%d", params.getInt("sid"));
		c += "!";
		return c;
	}

	@Override
	public String toString() {
		return String.format("Scene::delete: SID %d", params.getInt("sid"));

	}

	public PCmdSceneDelete(int sid) {
		params.putInt("sid", sid);
	}

	public PCmdSceneDelete(Scene scene) {
		params.putInt("sid", scene.getSid());
	}


	/**
	 * Integer.parseInt throws NumberFormatException when the map has no numeric sid.
	 */
	public PCmdSceneDelete(Map<String, String> osc) {
		params.putInt("sid", Integer.parseInt(osc.get("sid")));
	}

	public int getSid() {
		return params.getInt("sid");
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	/**
	 * Assigns the static codes, so reading a Parcel changes them for all instances of the class.
	 */
	public PCmdSceneDelete(Parcel source) {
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
		public PCmdSceneDelete createFromParcel(Parcel source) {
			return new PCmdSceneDelete(source);
		}

		@Override
		public PCmdSceneDelete[] newArray(int size) {
			return new PCmdSceneDelete[size];
		}
	};

}

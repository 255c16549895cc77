/*
 * Holds the description of a single panel (command 8:1). Its fields come from a string map, are
 * parsed into a Bundle and are exposed through getters; the object moves between components as a
 * Parcelable. The text form from formatAsProtocol is only the header and the terminator, so none
 * of the panel fields travel in it.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdPanelInfo extends ProtocolCommand
{
	public PCmdPanelInfo(Map<String, String> extras)
	{
		// panelid and rotated_view are parsed with Integer.parseInt, which throws
		// NumberFormatException when the entry is missing or not a number. The same panel id is
		// stored under both dev_id and panelid.
		params.putInt("dev_id", Integer.parseInt(extras.get("panelid")));
		params.putInt("panelid", Integer.parseInt(extras.get("panelid")));
		params.putString("style", extras.get("style"));
		params.putString("model", extras.get("model"));
		params.putInt("rotated_view", Integer.parseInt(extras.get("rotated_view")));
		params.putString("size", extras.get("size"));
		params.putString("desc", extras.get("desc"));
		params.putString("required_dev_caps", extras.get("required_dev_caps"));
		params.putString("label", extras.get("label"));
		params.putString("settings", extras.get("settings"));
		params.putString("wlist", extras.get("wlist")); 
		params.putString("icon", extras.get("icon"));
		params.putString("back", extras.get("back"));
	}

	/**
	 * These statics are not final. The Parcel constructor overwrites them, and the change holds
	 * for every instance of the class.
	 */
	public static int cmd_type = 0x8;
	private static int subcmd_type = 0x1;
	public static final String CmdCode = "8:1";

	public int getRotatedView()
	{
		return params.getInt("rotated_view");
	}

	@Override
	public String formatAsProtocol()
	{
		StringBuilder sb = new StringBuilder(CmdHeader(cmd_type, subcmd_type));
		// No parameters follow the header; the result is the header plus "!".
		sb.append("!");

		return sb.toString();

	}

	@Override
	public String toString()
	{
		return String.format("Panel::info: PID %d", params.getInt("panelid"));
	}

	public int getPanelId()
	{
		return params.getInt("panelid");
	}

	public String getStyle()
	{
		return params.getString("style");
	}

	public String getModel()
	{
		return params.getString("model");
	}

	public String getSize()
	{
		return params.getString("size");
	}

	@Override
	public String getDesc()
	{
		return params.getString("desc");
	}

	public String getRecDevCaps()
	{
		return params.getString("required_dev_caps");
	}

	public String getBack()
	{
		return params.getString("back");
	}

	public String getIcon()
	{
		return params.getString("icon");
	}

	public String getLabel()
	{
		return params.getString("label");
	}

	public String getSettings()
	{
		return params.getString("settings");
	}

	public String getWidList()
	{
		return params.getString("wlist");
	}

	@Override
	public int getCmdType()
	{
		return cmd_type;
	}

	/**
	 * Reads two ints and then the Bundle, in the same order writeToParcel writes them.
	 */
	public PCmdPanelInfo(Parcel in) {
		PCmdPanelInfo.cmd_type = in.readInt();
		PCmdPanelInfo.subcmd_type = in.readInt();
		this.params = in.readBundle();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PCmdPanelInfo.cmd_type);
		dest.writeInt(PCmdPanelInfo.subcmd_type);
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
		public PCmdPanelInfo createFromParcel(Parcel p) {
			return new PCmdPanelInfo(p);
		}

		@Override
		public PCmdPanelInfo[] newArray(int size) {
			return new PCmdPanelInfo[size];
		}
	};
}

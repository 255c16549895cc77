/*
 * Requests panels by id list (command 8:0). Its class, size and etag values live in a Bundle,
 * which can be filled from a string map, a PanelList or explicit arguments, and which travels
 * between components as a Parcelable. Only panelidlist, class and size reach the text line; etag,
 * etagr and areaId are kept for the getters and the parcel. getPanelStyles chooses the panel style
 * query for a terminal and falls back to every known style.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.objects.PanelList;
import it.obderix.sealux.objects.Terminal;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.StringFormatter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PCmdPanelGet extends ProtocolCommand {
	public static final String PANEL_STYLE_LIST = "list";
	public static final String PANEL_STYLE_MAP2D = "map2d";
	public static final String PANEL_STYLE_RESOURCES = "resources";
	public static final String PANEL_STYLE_OMOLIST = "omolist";
	public static final String PANEL_STYLE_PROVIDED = "provided";
	public static final String PANEL_STYLE_SEPARATOR = " \\u007c ";
	/**
	 * The default style query joins the five style names with PANEL_STYLE_SEPARATOR, in the order
	 * list, map2d, omolist, provided, resources.
	 */
	public static final String PANEL_STYLE_All = PANEL_STYLE_LIST
			+ PANEL_STYLE_SEPARATOR + PANEL_STYLE_MAP2D
			+ PANEL_STYLE_SEPARATOR + PANEL_STYLE_OMOLIST
			+ PANEL_STYLE_SEPARATOR + PANEL_STYLE_PROVIDED
			+ PANEL_STYLE_SEPARATOR + PANEL_STYLE_RESOURCES;

	/**
	 * This field is not final. The Parcel constructor assigns it, and the value is shared by every
	 * instance of the class.
	 */
	public static int cmd_type = 0x8;
	private static int subcmd_type = 0x0;
	public static final String CmdCode = "8:0";

	/**
	 * A key missing from extras is stored as a null value rather than left out.
	 */
	public PCmdPanelGet(Map<String, String> extras) {
		params.putString("class", extras.get("class"));
		params.putString("panelidlist", extras.get("panelidlist"));
		params.putString("size", extras.get("size"));
		params.putString("etag", extras.get("etag"));
		params.putString("etagr", extras.get("etagr"));
	}

	public PCmdPanelGet(PanelList pl) {
		params.putString("panelidlist",
				ProtocolCommand.mkStringList(pl.getPanelidlist()));
		params.putString("class", pl.get_class());
		params.putString("size", pl.getSize());
		params.putString("etag", pl.getEtag());
		params.putString("etagr", pl.getEtagr());
	}

	/**
	 * browsing is stored as areaId, which none of the formatters here write.
	 */
	public PCmdPanelGet(int browsing, String panelidlist, String _class,
			String size) {
		params.putInt("areaId", browsing);
		params.putString("panelidlist", panelidlist);
		params.putString("class", _class);
		params.putString("size", size);
	}

	@Override
	public String formatAsProtocol() {
		StringBuilder sb = new StringBuilder(
				CmdHeader(cmd_type, subcmd_type));
		// All three fields are written even when null, and String.format renders a null as "null".
		// Panelidlist "3" with class "c" and size "s" gives the header, then
		// "|panelidlist:3|class:c|size:s!", with no pipe before the terminator.
		sb.append("|")
				.append(String.format("panelidlist:%s",
						params.getString("panelidlist"))).append("|")
				.append(String.format("class:%s", params.getString("class")))
				.append("|")
				.append(String.format("size:%s", params.getString("size")))
				.append("!");

		return sb.toString();
	}

	@Override
	public String toString() {
		return String.format("Panel::get:  PanelIds %s",
				params.getString("panelidlist"));
	}

	public String _getClass() {
		return params.getString("class");
	}

	public String getEtagr() {
		return params.getString("etagr");
	}

	public String getPanelidlist() {
		return params.getString("panelidlist");
	}

	public String getSize() {
		return params.getString("size");
	}

	public String getEtag() {
		return params.getString("etag");
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	public static String getPanelStyles(Terminal term) {
		String style_str = PANEL_STYLE_All;
		// A null terminal or an empty settings string keeps the default.
		if (term != null) {
			if (!term.getSett().isEmpty()) {
				try {
					// The settings are escaped by StringFormatter before parsing. A JSON error is
					// printed and the default is kept.
					JSONObject settObj = new JSONObject(StringFormatter.stringEscaper(term.getSett()));

					if (settObj.has("panelsQuery")) {
						String styles = settObj.getString("panelsQuery");
						// Only a non-empty panelsQuery replaces the default.
						if (styles != null && !styles.isEmpty())
							style_str = settObj.getString("panelsQuery");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return style_str;
	}
	
	public PCmdPanelGet (Parcel in)
	{
		// The fields must be read in the order writeToParcel writes them: two ints, then the
		// Bundle.
		PCmdPanelGet.cmd_type = in.readInt();
		PCmdPanelGet.subcmd_type = in.readInt();
		this.params = in.readBundle();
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
	
	// The (Static) CREATOR for this Parcelable object.

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PCmdPanelGet createFromParcel(Parcel p) {
			return new PCmdPanelGet(p);
		}

		@Override
		public PCmdPanelGet[] newArray(int size) {
			return new PCmdPanelGet[size];
		}
	};

}

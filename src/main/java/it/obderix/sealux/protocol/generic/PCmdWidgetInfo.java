/*
 * Holds widget details parsed from a map: a numeric widget id plus label, rect, class, settings,
 * ilist and icon strings, which the getters return. Text encoding emits only the type 8 and
 * subtype 2 header and "!", with no parameters. Parcelling writes cmd_type, subcmd_type and
 * params, and the Parcel constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

public class PCmdWidgetInfo extends ProtocolCommand{


	public static final String CmdCode="8:2";
	public static int cmd_type = 8;
	private static int subcmd_type = 2;

	public PCmdWidgetInfo(Map<String, String> values) {

		// The map key "widgetid" is stored as "dev_id"; parseInt throws NumberFormatException if
		// it is missing or non-numeric.
		params.putInt("dev_id",Integer.parseInt(values.get("widgetid")));			
		// Absent string keys are stored as null, so the matching getters return null.
		params.putString("label",values.get("label"));
		params.putString("rect",values.get("rect"));
		params.putString("class",values.get("class"));
		params.putString("settings",values.get("settings"));
		params.putString("ilist",values.get("ilist"));
		params.putString("icon",values.get("icon"));
	}

	public String getRect(){
		return params.getString("rect");
	}
	
	public String getIcon(){
		return params.getString("icon");
	}
	
	public String getLabel(){
		return params.getString("label");
	}
	
	public String getSettings(){
		return params.getString("settings");
	}
	
	public String get_Class(){
		return params.getString("class");
	}

	public String getIidList(){
		return params.getString("ilist");
	}
	
	@Override
	public String formatAsProtocol() {
		String outStr;

		//intestazione
		outStr = CmdHeader(cmd_type,subcmd_type);

		//fine comando
		outStr+="!";
		return outStr;
	}

	@Override
	public String toString(){
		String outStr;

		// Prints the "dev_id" value.
		outStr=String.format("Widget::info: WID %d",params.getInt("dev_id"));

		return outStr;
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdWidgetInfo createFromParcel(Parcel in) {
			return new PCmdWidgetInfo(in);
		}

		public PCmdWidgetInfo[] newArray(int size) {
			return new PCmdWidgetInfo[size]; 
		}
	};

	// costruttore da usare nell'implementazione del CREATOR
	public PCmdWidgetInfo(Parcel in) {
		// These are static fields, so reading them changes the values for every instance; the
		// order matches writeToParcel.
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
		params = in.readBundle();
	}

	// serializza l'oggetto prendendo i suoi campi
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd_type);
		out.writeInt(subcmd_type);
		out.writeBundle(params);
	}

	@Override
	public int describeContents() {
		return 0;
	}


}

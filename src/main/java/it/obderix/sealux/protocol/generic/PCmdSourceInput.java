/*
 * Builds the source-input request with type 7 and subtype 3 for an AV terminal and an optional
 * zone. The direct constructor treats zoneid -1 as "no zone" and omits the key. The map
 * constructor parses avtid, zoneid and input from strings. Text encoding always prints avtid and
 * zoneid. Parcelling writes cmd_type, subcmd_type and params, and the Parcel constructor reads
 * them in that same order.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalInterface;

import java.util.Map;

public class PCmdSourceInput extends ProtocolCommand implements PCmdAVTerminalInterface {
    
	public static final String CmdCode="7:3";
	
	public static int cmd_type = 7;
	private static int subcmd_type = 3;

	
	public PCmdSourceInput(int avtid,int zoneid) {
		
		params.putInt("avtid", avtid);
		// With -1 the "zoneid" key is left out of params entirely.
		if (zoneid != -1)
			params.putInt("zoneid", zoneid);
	}
		
	public PCmdSourceInput(Map<String,String>values) {
		super();
		
		//inizializza i parametri di params con i dati
		params.putInt("avtid", Integer.parseInt(values.get("avtid")));
		if(values.containsKey("zoneid"))
			params.putInt("zoneid",Integer.parseInt(values.get("zoneid")));
		if(values.containsKey("input"))
			params.putInt("input",Integer.parseInt(values.get("input")));
	}
	
	public int getZoneID(){
		int res=-1;
		// Bundle.getInt yields 0 for a missing key, so this returns 0, not -1, when no zone was
		// stored.
		res=params.getInt("zoneid");
		return res;
	}
	
	public int getInput(){
		return params.getInt("input");
	}
	
	@Override
	public String formatAsProtocol() {
		String outStr;
		//intestazione
		outStr = CmdHeader(cmd_type,subcmd_type);
		//lista parametri
		outStr+="|"+String.format("avtid:%d|zoneid:%d",params.getInt("avtid"),params.getInt("zoneid"));

		//fine comando
		outStr+="!";
		return outStr;
	}

	@Override
	public String toString(){
	String outStr;
	
	// The %s conversion prints the zone int as decimal text; a missing input shows as 0.
	outStr=String.format("AMP::source: ID %s, value %d",params.getInt("zoneid"),params.getInt("input"));
	
	return outStr;
	}
	
	/**
	 * Returns the same "input" value as getInput.
	 */
	public int getValue(){
		return params.getInt("input");
	}

	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdSourceInput createFromParcel(Parcel in) {
			return new PCmdSourceInput(in);
		}
	
		public PCmdSourceInput[] newArray(int size) {
			return new PCmdSourceInput[size]; 
		}
	};
	
	// costruttore da usare nell'implementazione del CREATOR
	public PCmdSourceInput(Parcel in) {
		cmd_type = in.readInt();
		// Reading assigns the static fields, so it affects every instance; the order must match
		// writeToParcel.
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
	public int getCmdType() {
		return cmd_type;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	
}

/*
 * Builds a named command with type 0 that carries a command name and an AV terminal id, "avtid".
 * Its text form uses the one-argument header, so subcmd_type is not sent, followed by cmd_name,
 * avtid and "!". The map constructor stores only cmd_name. Parcelling writes cmd_type and then
 * params, and the Parcel constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalInterface;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdSimple extends ProtocolCommand implements PCmdAVTerminalInterface {
    
	public static final String CmdCode="0:-1";
	
	public static int cmd_type = 0;
	private static int subcmd_type = -1;
	
	public PCmdSimple(String cmd_name, int avtid) {
		params.putString("cmd_name",cmd_name);
		params.putInt("avtid",avtid);
	}
		
	/**
	 * Only "cmd_name" is copied from the map, so avtid stays absent.
	 */
	public PCmdSimple(Map<String,String>values) {
		super();
		
		//inizializza i parametri di params con i dati
		params.putString("cmd_name",values.get("cmd_name"));
	}
	
	@Override
	public String formatAsProtocol() {
		String outStr;
		
		//intestazione
		outStr = CmdHeader(cmd_type);
		//lista parametri
		outStr+="|"+String.format("cmd_name:%s",params.getString("cmd_name"));
		// Bundle.getInt returns 0 for a missing key, so a command built from a map reads avtid:0.
		outStr+="|"+String.format("avtid:%d",params.getInt("avtid"));
		//fine comando
		outStr+="!";
		return outStr;
	}



	@Override
	public int getAVTid() {

		// Returns 0 when no avtid was stored.
		return params.getInt("avtid");
	}



	@Override
	public String toString(){
		String outStr;
		
		outStr=String.format("Simple Comand: cmd_name %s",params.getString("cmd_name"));
		return outStr;
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdSimple createFromParcel(Parcel in) {
            return new PCmdSimple(in);
        }

        public PCmdSimple[] newArray(int size) {
            return new PCmdSimple[size]; 
        }
    };
	
    public PCmdSimple(Parcel in) {
		// cmd_type is static, so reading it here sets the value shared by all instances; the order
		// must match writeToParcel.
		cmd_type = in.readInt();
		params = in.readBundle();
	}
	
    @Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd_type);
		out.writeBundle(params);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

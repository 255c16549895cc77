/*
 * Builds the parameterless request with type 1 and subtype 10. When it is built from a map, it
 * keeps a "time" value if one is present, and getTime returns it, or null if none was stored. Text
 * encoding produces the header, an empty "|" section and "!", while MessagePack encoding writes a
 * two-entry map. Parcelling writes cmd_type and then the params bundle, and the Parcel constructor
 * reads them back in that order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdServerTime extends ProtocolCommand {
    
	public static final String CmdCode="1:10";
	
	public static int cmd_type = 1;
	private static int subcmd_type = 10;

	public PCmdServerTime(){
		super();
	}
	
	
	public PCmdServerTime(Map<String,String>values){
		super();
		
		if(values.containsKey("time"))
			params.putString("time",values.get("time"));	
	}

	@Override
	public String formatAsProtocol() {
		String outStr;
		
		// header
		outStr = CmdHeader(cmd_type,subcmd_type);
		
		//lista parametri NULLA
		outStr+="|";
		
		//fine comando
		outStr+="!";
		return outStr;
	}

	@Override
	public Packer formatAsProtocolStar(Packer pck) {
		//comandi senza parametri contengono solo il comando e il sotto comando
		                 try {
			// Only two entries are written, because this command has no parameters.
			pck.writeMapBegin(2); //cmd_type, subcmd_type
			pck.write("cmd_type");
			pck.write(cmd_type);
			pck.write("subcmd_type");
			pck.write(subcmd_type);
			pck.writeMapEnd();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pck;
	}

	@Override
	public String toString(){

		return String.format("Server Time Command");
	}
	

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	public String getTime(){
		return params.getString("time");
	}
	

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdServerTime createFromParcel(Parcel in) {
            return new PCmdServerTime(in);
        }

        public PCmdServerTime[] newArray(int size) {
            return new PCmdServerTime[size]; 
        }
    };	
	
	public PCmdServerTime(Parcel in) {
		// cmd_type is static, so this assignment changes it for every instance; the reads must
		// follow the order of writeToParcel.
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

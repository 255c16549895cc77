/*
 * Requests the AV terminal clients of an area, type 1 subtype 2, and holds the reply. The int
 * constructor stores only areaId, which both formatAsProtocol and formatAsProtocolStar send as the
 * area parameter. The map constructor parses the reply's area into an int and keeps tidlist,
 * tiddesclist, tid and value as strings for the getters. Parcelling copies the type codes and the
 * whole bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalGetClients extends ProtocolCommand {
	public static int cmd_type = 1;
	private static int subcmd_type = 2;

	public static final String CmdCode = "1:2";
	

	
	public PCmdAVTerminalGetClients(Map<String, String> cmddata) {
	   	// Integer.parseInt throws NumberFormatException when area is missing or not numeric, so a
	   	// reply without it cannot be built.
	   	this.params.putInt("areaId", Integer.parseInt(cmddata.get("area")));
	   	// Missing reply keys are stored as null, so the matching getters return null.
	   	this.params.putString("tidlist", cmddata.get("tidlist"));
	   	this.params.putString("tiddesclist", cmddata.get("tiddesclist"));
	   	this.params.putString("tid", cmddata.get("tid"));
	   	this.params.putString("value", cmddata.get("value"));
	}
	
	 // request for the given area
    public PCmdAVTerminalGetClients(int areaId) {
    	this.params.putInt("areaId", areaId);
    }

	@Override
	public String formatAsProtocol() {
		String result = CmdHeader(cmd_type, subcmd_type) + "|";
		
		// For area 5 the text becomes the header followed by "|area:5!" once the terminator below
		// is added.
		result += String.format("area:%s", this.params.get("areaId"));
	
		return result + "!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// There are three entries, and area is written from the bundle's boxed Integer through
			// params.get.
			pk.writeMapBegin(3);
			pk.write("cmd_type");
			pk.write(cmd_type);
			pk.write("subcmd_type");
			pk.write(subcmd_type);
			pk.write("area");
			pk.write(this.params.get("areaId"));
			pk.writeMapEnd();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return pk;
	}

	@Override
	public String toString() {
		return String.format("Config::GetAVTerminalList: area %s", this.params.get("areaId"));
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		 public PCmdAVTerminalGetClients createFromParcel(Parcel in) {
            return new PCmdAVTerminalGetClients(in); 
        }
        
        public PCmdAVTerminalGetClients[] newArray(int size) {
            return new PCmdAVTerminalGetClients[size];
        }
    };
    
    public PCmdAVTerminalGetClients(Parcel in){
      	 // These reads set the static type fields shared by all instances.
      	 cmd_type = in.readInt();
      	 subcmd_type = in.readInt();
      	 this.params = in.readBundle();
    }
	
	public int getAreaId()
    {
    	return this.params.getInt("areaId");
    }
	
	public String getTidList()
    {
    	return this.params.getString("tidlist");
    }
	
	public String getTidDescList()
    {
    	return this.params.getString("tiddesclist");
    }
	
	public String getTid()
    {
    	return this.params.getString("tid");
    }
	
	public String getValue()
    {
    	return this.params.getString("value");
    }

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(this.params);
		
	}

}

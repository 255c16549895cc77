/*
 * Requests the network address of one AV terminal, type 1 subtype 3, and holds the reply. The int
 * constructor stores only avtid, which both the text and the MessagePack forms send. The map
 * constructor parses avtid, keeps ipaddress, and fills in a default port when the reply gives
 * none, choosing it by comparison with ProtocolService's base server address. Parcelling copies
 * the type codes and bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalGetIP extends ProtocolCommand {
    public static int cmd_type = 1;
	private static int subcmd_type = 3;
	
	public static final String CmdCode = "1:3";
	

	
	public PCmdAVTerminalGetIP(Map<String, String> cmddata) {
		String ipaddress = cmddata.get("ipaddress");
	   	// parseInt throws NumberFormatException when avtid is absent or not numeric.
	   	this.params.putInt("avtid", Integer.parseInt(cmddata.get("avtid")));
	   	this.params.putString("ipaddress", ipaddress);
	   	String portstr = cmddata.get("port");
	   	// A null or empty port falls back to 6901 when ipaddress equals the base server address
	   	// and to 6900 otherwise, so any other address gets 6900.
	   	if (portstr == null || portstr.isEmpty()) {
	   		// no port given: pick the default by whether the terminal is the base server
	   		int port = ProtocolService.getBaseServerAddress().equals(ipaddress)?
	   				6901 : 6900;
	   		this.params.putInt("port", port);
	   	}
	   	else {
	   		// An explicit port is parsed, so "7000" stores 7000, and a non-numeric value throws
	   		// NumberFormatException.
	   		this.params.putInt("port", Integer.parseInt(cmddata.get("port")));
	   	}
	}
	
	 // request for the given terminal
    public PCmdAVTerminalGetIP(int avtid) {
    	this.params.putInt("avtid", avtid);
    }

	@Override
	public String formatAsProtocol() {
		String result = CmdHeader(cmd_type, subcmd_type) + "|";
		
		// Only avtid is sent, so terminal 3 gives the header then "|avtid:3!".
		result += String.format("avtid:%s", this.params.get("avtid"));
	
		return result + "!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// The map has three entries: the two type codes and avtid.
			pk.writeMapBegin(3);
			pk.write("cmd_type");
			pk.write(cmd_type);
			pk.write("subcmd_type");
			pk.write(subcmd_type);
			pk.write("avtid");
			pk.write(this.params.get("avtid"));
			pk.writeMapEnd();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return pk;
	}

	@Override
	public String toString() {
		return String.format("Config::GetAVTerminal: terminal %s", this.params.get("avtid"));
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		 public PCmdAVTerminalGetIP createFromParcel(Parcel in) {
            return new PCmdAVTerminalGetIP(in); 
        }
        
        public PCmdAVTerminalGetIP[] newArray(int size) {
            return new PCmdAVTerminalGetIP[size];
        }
    };
    
    public PCmdAVTerminalGetIP(Parcel in){
      	 // The static type fields are reassigned for every instance.
      	 cmd_type = in.readInt();
      	 subcmd_type = in.readInt();
      	 this.params = in.readBundle();
    }
	
	public int getAreaId()
    {
    	return this.params.getInt("areaId");
    }
	
	public int getAVId()
    {
    	return this.params.getInt("avtid");
    }
	
	public int getPort()
    {
    	return this.params.getInt("port");
    }
	
	public String getIpAddress()
    {
    	return this.params.getString("ipaddress");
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

/*
 * Requests the state of one AV terminal, type 4 subtype 0, and holds the reply. The int
 * constructor stores only avtid, the sole value that the text and MessagePack forms send. The map
 * constructor parses avtid as an int and copies seventeen further reply fields as strings, which
 * the getters return unchanged. getAVTid satisfies PCmdAVTerminalInterface, so callers can read
 * the terminal id without knowing the concrete command. Parcelling copies the type codes and the
 * bundle.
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
public class PCmdAVTerminalGetInfo extends ProtocolCommand implements PCmdAVTerminalInterface {

	public static int cmd_type = 4;
	private static int subcmd_type = 0;
	
	public static final String CmdCode = "4:0";
	
	public PCmdAVTerminalGetInfo(Map<String,String> cmddata) {
		// parseInt throws NumberFormatException if the reply lacks a numeric avtid, so
		// construction fails before any other field is stored.
		this.params.putInt("avtid", Integer.parseInt(cmddata.get("avtid")));
		// Missing keys are stored as null, so the matching getters return null instead of failing.
		this.params.putString("power", cmddata.get("power"));
		this.params.putString("audioshuffle", cmddata.get("audioshuffle"));
		this.params.putString("input", cmddata.get("input"));
		this.params.putString("screensaver", cmddata.get("screensaver"));
		this.params.putString("loggeduser", cmddata.get("loggeduser"));
		this.params.putString("ringbell", cmddata.get("ringbell"));
		this.params.putString("videorepeat", cmddata.get("videorepeat"));
		this.params.putString("currentmenu", cmddata.get("currentmenu"));
		this.params.putString("mountedmedia", cmddata.get("mountedmedia"));
		this.params.putString("screen", cmddata.get("screen"));
		this.params.putString("ipaddress", cmddata.get("ipaddress"));
		this.params.putString("getplaying", cmddata.get("getplaying"));
		this.params.putString("audiorepeat", cmddata.get("audiorepeat"));
		this.params.putString("id", cmddata.get("id"));
		this.params.putString("popup", cmddata.get("popup"));
		this.params.putString("ui-locale", cmddata.get("ui-locale"));
		this.params.putString("media-locale", cmddata.get("media-locale"));
	}
	
	 public PCmdAVTerminalGetInfo(int avtid) {
	    	this.params.putInt("avtid", avtid);
	    }
	
	@Override
	public String formatAsProtocol() {
		String result = CmdHeader(cmd_type, subcmd_type) + "|";
		
		// For terminal 7 the text is the header followed by "|avtid:7!".
		result += String.format("avtid:%s", this.params.get("avtid"));
	
		return result + "!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// Three entries are written, matching the two type codes plus avtid.
			pk.writeMapBegin(3);
			pk.write("cmd_type");
			pk.write(cmd_type);
			pk.write("subcmd_type");
			pk.write(subcmd_type);
			pk.write("avtid");
			// avtid is read with getInt here, so a missing value is sent as 0 rather than as null.
			pk.write(this.params.getInt("avtid"));
			pk.writeMapEnd();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return pk;
	}

	@Override
	public String toString() {
		// When avtid was never stored, params.get yields null and %d prints "null".
		return String.format("Terminal::GetAVTerminalInfo: avtid %d", this.params.get("avtid"));
	}

	@Override
	public int getAVTid()
    {
    	// Bundle.getInt returns 0 when avtid was never stored.
    	return this.params.getInt("avtid");
    }
	
	public String getGetplaying()
    {
    	return this.params.getString("getplaying");
    }
	
	public String getAudioshuffle()
    {
    	return this.params.getString("audioshuffle");
    }
	
	public String getVideorepeat()
    {
    	return this.params.getString("videorepeat");
    }
	
	public String getAudiorepeat()
    {
    	return this.params.getString("audiorepeat");
    }
	
	public String getIpAddress()
    {
    	return this.params.getString("ipaddress");
    }
	
	public String getPower()
    {
    	return this.params.getString("power");
    }
	
	public String getInput()
    {
    	return this.params.getString("input");
    }
	
	public String getScreen()
    {
    	return this.params.getString("screen");
    }
	
	public String getScreensaver()
    {
    	return this.params.getString("screensaver");
    }
	
	public String getMountedmedia()
    {
    	return this.params.getString("mountedmedia");
    }
	
	public String getCurrentmenu()
    {
    	return this.params.getString("currentmenu");
    }
	
	public String getPopup()
    {
    	return this.params.getString("popup");
    }
	
	public String getLoggeduser()
    {
    	return this.params.getString("loggeduser");
    }
	
	public String getRingbell()
    {
    	return this.params.getString("ringbell");
    }
	
	
	public String getUiLocale()
    {
    	return this.params.getString("ui-locale");
    }
	
	public String getMediaLocale()
    {
    	return this.params.getString("media-locale");
    }
	
	public String _getId()
    {
    	return this.params.getString("id");
    }

	@Override
	public int getCmdType() {
		return cmd_type;
	}


	
    public PCmdAVTerminalGetInfo(Parcel in){
   	 // The static type fields are set here for all instances.
   	 cmd_type = in.readInt();
   	 subcmd_type = in.readInt();
   	 this.params = in.readBundle();
    }
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		 public PCmdAVTerminalGetInfo createFromParcel(Parcel in) {
            return new PCmdAVTerminalGetInfo(in); 
        }
        
        public PCmdAVTerminalGetInfo[] newArray(int size) {
            return new PCmdAVTerminalGetInfo[size];
        }
    };
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(this.params);
		
	}

 
 
	
}

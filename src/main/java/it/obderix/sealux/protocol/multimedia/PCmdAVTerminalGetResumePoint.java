/*
 * Requests the resume point of a media item on an AV terminal, type 4 subtype 7, and holds the
 * reply. The three-argument constructor stores avtid, media_type and id, which formatAsProtocol
 * sends as text. The MessagePack form writes nothing. The map constructor keeps the reply's id,
 * media_type and startinfo, and takes avtid only when present. Parcelling copies the type codes
 * and bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalGetResumePoint extends ProtocolCommand implements PCmdAVTerminalInterface {
	public static int cmd_type = 4;
	private static int subcmd_type = 7;
	public static final String CmdCode = "4:7";
	
	public PCmdAVTerminalGetResumePoint(int avtid, String media_type, String id) {
		this.params.putInt("avtid", avtid); 
		this.params.putString("media_type", media_type);
		this.params.putString("id", id);
	}
	
	@Override
	public int getAVTid()
    {
    	return this.params.getInt("avtid");
    }
	
	public PCmdAVTerminalGetResumePoint(Map<String, String> cmddata) {
		// avtid is optional in a reply; when it is absent, getAVTid returns 0 from Bundle.getInt
		// and formatAsProtocol prints "avtid:null".
		if (cmddata.containsKey("avtid")) {
			this.params.putInt("avtid", Integer.parseInt(cmddata.get("avtid")));
		}
		this.params.putString("id", cmddata.get("id"));
		this.params.putString("media_type", cmddata.get("media_type")); 
		this.params.putString("startinfo", cmddata.get("startinfo")); 	
	}

	@Override
	public String formatAsProtocol() {
		String result = CmdHeader(cmd_type, subcmd_type) + "|";
		
		// For avtid 2, media_type "video" and id "17" the text is the header then
		// "|avtid:2|media_type:video|id:17!".
		result += String.format("avtid:%s", this.params.get("avtid"));
		result += "|" + String.format("media_type:%s", this.params.get("media_type"));
		result += "|" + String.format("id:%s", this.params.get("id"));
	
		return result + "!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		
		// Nothing is written, so this command has no MessagePack form.
		return pk;
	}

	@Override
	public String toString() {
		// A request built from the three-argument constructor has no startinfo, so the label shows
		// null.
		return String.format("Terminal::GetAVTerminalGetResumePoint: ResumePoint %s", this.params.get("startinfo"));
	}
	
	public String _getId()
    {
    	return this.params.getString("id");
    }
	
	public String _getStartinfo()
    {
    	return this.params.getString("startinfo");
    }

	@Override
	public int getCmdType() {
		return cmd_type;
	}
	
    public PCmdAVTerminalGetResumePoint(Parcel in){
   	 // These assign the static type fields, which all instances share.
   	 cmd_type = in.readInt();
   	 subcmd_type = in.readInt();
   	 this.params = in.readBundle();
    }
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		 public PCmdAVTerminalGetResumePoint createFromParcel(Parcel in) {
            return new PCmdAVTerminalGetResumePoint(in); 
        }
        
        public PCmdAVTerminalGetResumePoint[] newArray(int size) {
            return new PCmdAVTerminalGetResumePoint[size];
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

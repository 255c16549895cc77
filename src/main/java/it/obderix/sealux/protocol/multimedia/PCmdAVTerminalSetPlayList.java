/*
 * Builds the command that plays a list of items, or a single item, on an AV terminal. The
 * six-argument constructor stores an idlist with an optional background and sets video_on from the
 * force-audio-play preference, while the five-argument one stores a single id instead.
 * formatAsProtocol writes the four fixed fields and then whichever of id, idlist, background and
 * video_on are in the bundle. The Map constructor stores avtid as text, which is why getAVTid
 * accepts either a String or an int under that key.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.storage.PreferenceUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalSetPlayList extends ProtocolCommand implements PCmdAVTerminalInterface {
	public final static String CmdCode="4:6";
	public static int cmd_type =4;
	private static int subcmd_type =6;
	public PCmdAVTerminalSetPlayList(int avtid, String media_type,String force_on, String idlist, String priority, String background){
		super();
		params.putInt("avtid",avtid);
		params.putString("media_type",media_type);
		params.putString("force_on",force_on);
		params.putString("idlist",idlist);
		params.putString("prio",priority);
		// A null background stays out of the bundle, so no background field is sent.
		if(background!=null)
			params.putString("background",background);
		// Reads the stored setting on each construction; true becomes "True" and false becomes
		// "False".
		String force_audio_play=PreferenceUtil.getForceAudioPlay()?"True":"False";
		params.putString("video_on",force_audio_play);
	}
	public PCmdAVTerminalSetPlayList(int avtid, String media_type,String force_on, String id, String priority){
		super();
		params.putInt("avtid",avtid);
		params.putString("media_type",media_type);
		params.putString("force_on",force_on);
		params.putString("id",id);
		params.putString("prio",priority);
	}
	@Override
	public int getAVTid() {
		Object avtid = params.get("avtid");
		// parseInt throws NumberFormatException when the stored text is not a whole number.
		if (avtid instanceof String)
			return Integer.parseInt((String) avtid);
		return params.getInt("avtid");
	}
	public PCmdAVTerminalSetPlayList(Map<String, String> par) {
		super();
		params.putString("avtid",par.get("avtid"));
		params.putString("idlist",par.get("idlist"));
	}

	public String formatAsProtocol(){
		String cmd = CmdHeader(cmd_type,subcmd_type);
		String sep="|";
		cmd += sep + String.format("avtid:%s", params.get("avtid"));
		cmd += sep + String.format("media_type:%s",params.get("media_type"));
		cmd += sep + String.format("force_on:%s",params.get("force_on"));
		cmd += sep + String.format("prio:%s",params.get("prio"));
		// These checks test only whether the key is present, so a key stored with empty text is
		// still sent, unlike the non-empty test the single-play command uses.
		if(params.containsKey("id"))
			cmd += sep + String.format("id:%s",params.get("id"));
		if(params.containsKey("idlist"))
			cmd += sep + String.format("idlist:%s",params.get("idlist"));
		if(params.containsKey("background"))
			cmd += sep + String.format("background:%s",params.get("background"));
		if(params.containsKey("video_on"))
			cmd += sep + String.format("video_on:%s",params.get("video_on"));
		return cmd+"!";
	}

	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		return packer;
	}	
	@Override
	public String toString() {

		return String.format("Terminal::GetAVTerminalSetPlayList: TerminalId %s",params.get("avtid"));
	}
	
	public String _getId() {
		return params.getString("id");
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAVTerminalSetPlayList createFromParcel(Parcel in) {
            return new PCmdAVTerminalSetPlayList(in);
        }

        public PCmdAVTerminalSetPlayList[] newArray(int size) {
            return new PCmdAVTerminalSetPlayList[size];
        }
    };

    public int getCmdType() {
        return PCmdAVTerminalSetPlayList.cmd_type;
    }
    /**
     * Reads mirror writeToParcel's order: both type numbers, then the bundle.
     */
    public PCmdAVTerminalSetPlayList(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        params = in.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd_type);
        dest.writeInt(subcmd_type);
        dest.writeBundle(params);
    }
}

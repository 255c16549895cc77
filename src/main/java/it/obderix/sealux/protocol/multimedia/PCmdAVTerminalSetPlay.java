/*
 * Builds the command that starts playback of one item on an AV terminal. The five-argument
 * constructor stores the target, media type, priority and item id, always sets force_on to "True",
 * and keeps startinfo only when it has text. formatAsProtocol writes the fixed fields first, then
 * any optional fields that are present with non-empty text, and id last. The Map constructor keeps
 * only the id, which _getId reads back, and the Parcel pair restores the bundle after the two type
 * numbers.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalSetPlay extends ProtocolCommand implements PCmdAVTerminalInterface {
	public final static String CmdCode="4:2";
	public static int cmd_type =4;
	private static int subcmd_type =2;
	public PCmdAVTerminalSetPlay(int avtid, String media_type,String priority, String id, String startinfo){
		super();
		params.putInt("avtid",avtid);
		params.putString("media_type",media_type);
		params.putString("force_on","True");
		params.putString("prio",priority);
		params.putString("id",id);
		// A null or empty startinfo leaves the key absent, so formatAsProtocol skips it.
		if(startinfo!=null && !startinfo.isEmpty())
			params.putString("startinfo",startinfo);
	}
	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}
	/**
	 * Keeps only id, so getAVTid on such an instance returns Bundle's default of 0.
	 */
	public PCmdAVTerminalSetPlay(Map<String, String> par) {
		super();
		params.putString("id",par.get("id"));
	}

	public String formatAsProtocol(){
		String cmd = CmdHeader(cmd_type,subcmd_type);
		String sep="|";
		cmd += sep + String.format("avtid:%s", params.get("avtid"));
		cmd += sep + String.format("media_type:%s",params.get("media_type"));
		cmd += sep + String.format("force_on:%s",params.get("force_on"));
		cmd += sep + String.format("prio:%s",params.get("prio"));
		// Each optional field needs both a non-null value and non-empty text. For example, avtid
		// 1, media_type "v", prio "5", id "42" and no extras give
		// "|avtid:1|media_type:v|force_on:True|prio:5|id:42" followed by "!".
		if((params.get("startinfo")!=null)&& (!params.get("startinfo").toString().isEmpty()))
			cmd += sep + String.format("startinfo:%s",params.get("startinfo"));
		if((params.get("background")!=null)&& (!params.get("background").toString().isEmpty()))
			cmd += sep + String.format("background:%s",params.get("background"));
		if((params.get("video_on")!=null)&& (!params.get("video_on").toString().isEmpty()))
			cmd += sep + String.format("video_on:%s",params.get("video_on"));
		if((params.get("subitem")!=null)&& (!params.get("subitem").toString().isEmpty()))
			cmd += sep + String.format("subitem:%s",params.get("subitem"));
		cmd += sep + String.format("id:%s",params.get("id"));
		return cmd+"!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		return packer;
	}	
	@Override
	public String toString() {

		return String.format("Terminal::GetAVTerminalSetPlaying: Id %s",params.get("id"));
	}
	
	public String _getId() {
		return params.getString("id");
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAVTerminalSetPlay createFromParcel(Parcel in) {
            return new PCmdAVTerminalSetPlay(in);
        }

        public PCmdAVTerminalSetPlay[] newArray(int size) {
            return new PCmdAVTerminalSetPlay[size];
        }
    };
    public int getCmdType() {
        return PCmdAVTerminalSetPlay.cmd_type;
    }
    public PCmdAVTerminalSetPlay(Parcel in) {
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

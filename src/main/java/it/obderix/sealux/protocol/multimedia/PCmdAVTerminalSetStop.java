/*
 * Builds the command that stops playback of one media type at a given priority on an AV terminal.
 * The typed constructor and the Map constructor both store avtid as an int plus media_type and
 * prio as text, so getAVTid works for either. formatAsProtocol writes those three fields in that
 * fixed order and closes with "!". The Parcel pair carries the two type numbers followed by the
 * bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalSetStop extends ProtocolCommand implements PCmdAVTerminalInterface {
	public final static String CmdCode="4:3";

	public static int cmd_type =4;
	private static int subcmd_type =3;
	public PCmdAVTerminalSetStop(int avtid, String media_type,String priority){
		super();
		params.putInt("avtid",avtid);
		params.putString("media_type",media_type);
		params.putString("prio",priority);
	}
	public PCmdAVTerminalSetStop(Map<String, String> par) {
		super();
		// Integer.parseInt throws NumberFormatException when avtid is absent or not a whole
		// number, so the map must carry it.
		params.putInt("avtid", Integer.parseInt(par.get("avtid")));
		params.putString("media_type", par.get("media_type"));
		params.putString("prio", par.get("prio"));
	}
	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}


	public String formatAsProtocol(){
		String cmd = CmdHeader(cmd_type,subcmd_type);
		String sep="|";
		cmd += sep + String.format("avtid:%s", params.get("avtid"));
		cmd += sep + String.format("media_type:%s",params.get("media_type"));
		// With avtid 3, media_type "v" and prio "1", the fields read
		// "|avtid:3|media_type:v|prio:1" followed by "!".
		cmd += sep + String.format("prio:%s",params.get("prio"));

		return cmd+"!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		// Nothing is packed; the packer is returned as given.
		return packer;
	}	
	@Override
	public String toString() {

		return String.format("Terminal::GetAVTerminalSetStop: MediaType %s",params.get("media_type"));
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAVTerminalSetStop createFromParcel(Parcel in) {
            return new PCmdAVTerminalSetStop(in);
        }

        public PCmdAVTerminalSetStop[] newArray(int size) {
            return new PCmdAVTerminalSetStop[size];
        }
    };
    public int getCmdType() {
        return PCmdAVTerminalSetStop.cmd_type;
    }
    public PCmdAVTerminalSetStop(Parcel in) {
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

/*
 * Builds the command that logs a user out of an AV terminal and carries the terminal's reply. The
 * two-argument constructor stores avtid and userid for formatAsProtocol, while the Map constructor
 * keeps userid and return from a parsed reply. Parceling writes the two type numbers and then the
 * params bundle, and the Parcel constructor reads them back in that order.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalLogout extends ProtocolCommand implements PCmdAVTerminalInterface {
	public final static String CmdCode="4:5";
	public static int cmd_type =4;
	private static int subcmd_type =5;
	public PCmdAVTerminalLogout(int avtid, String userid){
		super();
		params.putInt("avtid",avtid);
		params.putString("userid",userid);
	}
	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}
	/**
	 * Stores no avtid, so getAVTid returns Bundle's default of 0 here.
	 */
	public PCmdAVTerminalLogout(Map<String, String> par) {
		super();
		params.putString("userid",par.get("userid"));
		params.putString("return",par.get("return"));
	}

	public String formatAsProtocol(){
		String cmd = CmdHeader(cmd_type,subcmd_type);
		String sep="|";
		cmd += sep + String.format("avtid:%s", params.get("avtid"));
		// Unlike the login command, userid is written as stored, without prepareText; for avtid 2
		// and user "u1" the fields read "|avtid:2|userid:u1" before the closing "!".
		cmd += sep + String.format("userid:%s",params.get("userid"));
		return cmd+"!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		return packer;
	}	
	@Override
	public String toString() {

		return String.format("Terminal::GetAVTerminalSetLogout: userid %s",params.get("userid"));
	}
	
	public String getReturn() {
		return params.getString("return");
	}
	public String getUserid() {
		return params.getString("userid");
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAVTerminalLogout createFromParcel(Parcel in) {
            return new PCmdAVTerminalLogout(in);
        }

        public PCmdAVTerminalLogout[] newArray(int size) {
            return new PCmdAVTerminalLogout[size];
        }
    };
    public int getCmdType() {
        return PCmdAVTerminalLogout.cmd_type;
    }
    /**
     * Assigns the static type fields, so the values read apply class-wide.
     */
    public PCmdAVTerminalLogout(Parcel in) {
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

/*
 * Builds the command that logs a user into an AV terminal and carries its reply. The four-argument
 * constructor fills the shared params bundle for sending, and formatAsProtocol turns that bundle
 * into a pipe-separated text line. The Map constructor keeps only userid and return from a parsed
 * reply, which getUserid and getReturn read back. Instances cross process boundaries as a Parcel
 * holding the two type numbers followed by the bundle.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdAVTerminalLogin extends ProtocolCommand implements PCmdAVTerminalInterface {
	/**
	 * CmdCode pairs cmd_type and subcmd_type as "4:4".
	 */
	public final static String CmdCode="4:4";
	
	public static int cmd_type =4;
	private static int subcmd_type =4;
	public PCmdAVTerminalLogin(int avtid, String userid, String password, String force_on){
		super();
		params.putInt("avtid",avtid);
		params.putString("userid",userid);
		params.putString("pass",password);
		params.putString("force",force_on);
	}
	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}
	/**
	 * Keeps only userid and return, so getAVTid on such an instance reads a missing int key and
	 * Bundle yields its default of 0.
	 */
	public PCmdAVTerminalLogin(Map<String, String> par) {
		super();
		params.putString("userid",par.get("userid"));
		params.putString("return",par.get("return"));
	}

	/**
	 * Fields always follow the header in this order:
	 * "|avtid:<id>|userid:<user>|pass:<pass>|force:<force>!". The trailing "!" ends the message,
	 * so user and password go through prepareText, which escapes the separators.
	 */
	public String formatAsProtocol(){
		String cmd = CmdHeader(cmd_type,subcmd_type);
		String sep="|";
		cmd += sep + String.format("avtid:%s", params.get("avtid"));
		cmd += sep + String.format("userid:%s",prepareText(params.getString("userid")));
		cmd += sep + String.format("pass:%s",prepareText(params.getString("pass")));
		cmd += sep + String.format("force:%s",params.get("force"));
		
		return cmd+"!";
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer){
		// Writes nothing to the packer and hands it back unchanged.
		return packer;
	}	
	@Override
	public String toString() {

		return String.format("Terminal::GetAVTerminalSetLogin: userid %s",params.get("userid"));
	}
	
	public String getReturn() {
		return params.getString("return");
	}
	public String getUserid() {
		return params.getString("userid");
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdAVTerminalLogin createFromParcel(Parcel in) {
            return new PCmdAVTerminalLogin(in);
        }

        public PCmdAVTerminalLogin[] newArray(int size) {
            return new PCmdAVTerminalLogin[size];
        }
    };
    public int getCmdType() {
        return PCmdAVTerminalLogin.cmd_type;
    }
    /**
     * Reads in the order writeToParcel writes. Because cmd_type and subcmd_type are static, these
     * reads set the values for every instance of the class.
     */
    public PCmdAVTerminalLogin(Parcel in) {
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

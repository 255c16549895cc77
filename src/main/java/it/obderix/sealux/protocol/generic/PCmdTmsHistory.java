package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * History request for a TMS object (18:22). Parameter handling comes from PCmdBaseHistory.
 */
@SuppressLint("ParcelCreator")
public class PCmdTmsHistory extends PCmdBaseHistory {

	public static final String CmdCode="18:22";

	// this class's own command codes
	public static int cmd_type, subcmd_type;
	static {
		// Runs once when the class loads, before any constructor, setting the type fields to 18
		// and 22 to match CmdCode.
		cmd_type = 18;
		subcmd_type = 22;
	}

	public PCmdTmsHistory(String uuid, long from, long to, long num_points) {
		super(uuid,from,to,num_points);
	}

	public PCmdTmsHistory() {
	}

	public PCmdTmsHistory(Map<String, String> values) {
		super(values);
	}

	@Override
	public String toString(){
		return String.format("Tms::history:  uuid: %s",getUUID());
	}

	//Parcelable from here on out

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdTmsHistory createFromParcel(Parcel in) {
			return new PCmdTmsHistory(in);
		}

		public PCmdTmsHistory[] newArray(int size) {
			return new PCmdTmsHistory[size]; 
		}
	};

	// costruttore da usare nell'implementazione del CREATOR
	public PCmdTmsHistory(Parcel in) {
		// Must read in writeToParcel's order: two ints, then the bundle.
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
		params = in.readBundle();
	}

	// serializza l'oggetto prendendo i suoi campi
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd_type);
		out.writeInt(subcmd_type);
		out.writeBundle(params);
	}

	@Override
	public int getCmdType(){
		return cmd_type;
	}

	@Override
	public int  getSubCmdType(){
		return subcmd_type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getCmdCode() {
		return CmdCode;
	}

	@Override
	public String getObjType() {
		// Object type tag for this command, the same "tmsobj" that PCmdTmsSensor returns.
		return "tmsobj";
	}
}

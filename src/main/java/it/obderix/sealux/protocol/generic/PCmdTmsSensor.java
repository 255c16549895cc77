/*
 * Specialises the base sensor command to type 18 and subtype 30, with the object type "tmsobj".
 * Construction from a map is delegated to the base class. The class only adds toString, the codes
 * and Parcel handling, which writes cmd_type, subcmd_type and params and reads them back in that
 * order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class PCmdTmsSensor extends PCmdBaseSensor {

	public static final String CmdCode="18:30";

	// imposta i tipi di comando ereditati da PCmdBaseSensor
	static {
		// These fields are not declared here, so the block assigns the static fields inherited
		// from the base when the class loads, and that changes them for anything else reading
		// those same fields.
		cmd_type = 18;
		subcmd_type = 30;
	}

	public PCmdTmsSensor(Map<String, String> values) {
		super(values);
	}

	@Override
	public String toString(){
		return String.format("Tms::sensor:  uuid: %s",getUUID());
	}

	//Parcelable from here on out

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdTmsSensor createFromParcel(Parcel in) {
			return new PCmdTmsSensor(in);
		}

		public PCmdTmsSensor[] newArray(int size) {
			return new PCmdTmsSensor[size]; 
		}
	};

	// costruttore da usare nell'implementazione del CREATOR
	public PCmdTmsSensor(Parcel in) {
		// The ints are read in the same order writeToParcel writes them, which again overwrites
		// the static type fields.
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
		// The same "tmsobj" type string is used by the other Tms commands.
		return "tmsobj";
	}

}

/*
 * Wraps a gateway command that is already in text form and sends it back unchanged with a trailing
 * "!". The constructor scans the text for an avtid field so the command can answer getAVTid like
 * other terminal commands. Parceling carries only the type and the text, and the avtid is rebuilt
 * by parsing the text again.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalInterface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ParcelCreator")
public class PCmdGwSimple extends ProtocolCommand implements PCmdAVTerminalInterface {
	private final static Logger Log = LoggerFactory.getLogger(PCmdGwSimple.class.getSimpleName());

	private static void DEBUG(String message) {
		Log.debug(message);
	}

	private static void ERROR(String message) {
		Log.error(message);
	}
	private static void ERROR(String message, Throwable thr) {
		Log.error(message, thr);
	}

    private int mCmdType = 0;

	private String mData;

	public PCmdGwSimple(int cmdType, String data) {
		super();
		mCmdType = cmdType;
		mData = data;
		// The default -1 is stored before parsing, so it remains when the field is missing or any
		// exception occurs below.
		params.putInt("avtid", -1);
		try {
			// avtid is not defined explicitly in gw commands - we have to parse it manually
			String[] fields = data.split("\\|");
			// For "cmd_type:4|avtid:12|x:1" the field "avtid:12" yields 12. A field like
			// "avtid:1:2" splits into three parts and is skipped, so the loop keeps looking. A
			// non-numeric value throws, is logged, and leaves -1.
			for (String field : fields) {
				if (field.startsWith("avtid")) {
					String[] idField = field.split(":");
					if (idField.length == 2) {
						int avtid = Integer.parseInt(idField[1]);
						params.putInt("avtid", avtid);
						break;
					}
				}
			}
		} catch (Throwable thr) {
			ERROR("Exception on parsing avtid", thr);
		}
	}

	public PCmdGwSimple(Map<String, String> p) {
		super();
		// This path sets neither the command type, which stays 0, nor the text.
		params.putString("cmd_name", p.get("cmd_name"));
	}

	public String formatAsProtocol() {
		return mData + "!";
	}

	public String toString() {
		return mData;

	}

	public int getCmdType() {
		return mCmdType;
	}

	@Override
	public int getAVTid() {
		return params.getInt("avtid");
	}

	// Parcelable
	public PCmdGwSimple(Parcel in) {
		// Reads the command type, then the text, in the order writeToParcel writes them. The avtid
		// entry is not part of the parcel; it is parsed again from the text.
		this(in.readInt(), in.readString());
	}
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int typeFlags) {
		out.writeInt(mCmdType);
		out.writeString(mData);
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PCmdGwSimple createFromParcel(Parcel in) {
			return new PCmdGwSimple(in);
		}

		public PCmdGwSimple[] newArray(int size) {
			return new PCmdGwSimple[size];
		}
	};
}

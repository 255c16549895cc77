/*
 * Wraps an arbitrary JSON object as a command. It takes cmd_type and subcmd_type from the object
 * when they are present and writes every key of the object into a msgpack map. Across a Parcel,
 * the JSON travels as its string form next to the two type numbers.
 */
package it.obderix.sealux.protocol.generic;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.packer.Packer;

public class PCmdRawCommand extends ProtocolCommand {

	private JSONObject mRawObj;

	public PCmdRawCommand(JSONObject obj) {
		mRawObj = obj;
		try {
			// The -1 field initializers run before this body, so values assigned here stick. A
			// missing key, or any failure while reading, leaves -1.
			if (obj.has("cmd_type"))
				cmd_type = obj.getInt("cmd_type");
			if (obj.has("subcmd_type"))
				subcmd_type = obj.getInt("subcmd_type");
		} catch (Throwable t) {
		}
	}

	public int cmd_type = -1;
	private int subcmd_type = -1;

	/**
	 * The text form carries only the header for the two types, followed by "!".
	 */
	public String formatAsProtocolStar() {
		StringBuilder sb = new StringBuilder(
				CmdHeader(cmd_type, subcmd_type));
		sb.append("!");
		return sb.toString();
	}

	
	@Override
	public Packer formatAsProtocolStar(Packer p) {
		try {
			JSONArray names = mRawObj.names();
			
			// One map entry per JSON key. For an empty object names() gives null, and an empty
			// map is written.
			int count = names == null ? 0 : names.length();
			p.writeMapBegin(count);
				
			for (int i = 0; i < count; i++) {	
				String name = names.getString(i);
				Object value = mRawObj.get(name);
				p.write(name);
				// A JSONArray value is written as a msgpack array of its elements. For example,
				// {"ids":[1,2]} becomes a one-entry map holding a two-element array.
				if (value instanceof JSONArray)
				{
					JSONArray array = (JSONArray)value; 
					p.writeArrayBegin(array.length());
					for (int j=0; j<array.length(); j++) {
						p.write(array.get(j));
					}
					p.writeArrayEnd();
				}
				else
				{
					p.write(value);
				}
			}
			
			p.writeMapEnd();
		} catch (Throwable t) {
			// Any failure is rethrown as an unchecked exception instead of returning a partial
			// packer.
			throw new RuntimeException(t);
		}

		return p;
	}
	
	@Override
	public String toString() {
		return String.format("PCmdRawCommand");
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public int getSubCmdType() {
		return subcmd_type;
	}

	public PCmdRawCommand(Parcel in) {
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
		try {
			// If the string is not valid JSON, the exception is ignored and mRawObj stays null.
			mRawObj = new JSONObject(in.readString());
		} catch (JSONException e) {}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeString(mRawObj.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// The (Static) CREATOR for this Parcelable object.

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PCmdRawCommand createFromParcel(Parcel p) {
			return new PCmdRawCommand(p);
		}

		@Override
		public PCmdRawCommand[] newArray(int size) {
			return new PCmdRawCommand[size];
		}
	};
}

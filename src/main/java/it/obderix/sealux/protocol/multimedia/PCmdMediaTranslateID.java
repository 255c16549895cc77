/*
 * Builds a translate request for a media item: the id, a type string and a locale, kept in the
 * params bundle and sent as a MessagePack map. It also round-trips through an Android Parcel.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaTranslateID extends ProtocolCommand {


	public final static String CmdCode = "3:16";

	/**
	 * These fields are static and non-final, so the Parcel constructor reassigns them for every
	 * instance.
	 */
	public static int cmd_type = 3;
	private static int subcmd_type = 16;


	// PARCELABLE
	public static final Parcelable.Creator<PCmdMediaTranslateID> CREATOR =
			new Parcelable.Creator<PCmdMediaTranslateID>() {

				public PCmdMediaTranslateID createFromParcel(Parcel p) {
					return new PCmdMediaTranslateID(p);
				}

				public PCmdMediaTranslateID[] newArray(int size) {
					return new PCmdMediaTranslateID[size];
				}
			};

	public PCmdMediaTranslateID (Parcel parcel) {
		super ();
		cmd_type = parcel.readInt();
		subcmd_type = parcel.readInt();
		params = parcel.readBundle();
	}	

	/**
	 * songFileUrl is stored under the key "type". The locale is whatever multimedia language
	 * LocaleManager reports at construction time.
	 */
	public PCmdMediaTranslateID(String mediaID,String songFileUrl) {
		super();
        params.putString("type",songFileUrl);
        params.putString("id", mediaID);
        params.putString("locale", LocaleManager.getMultimediaSelectedLanguage());
	}

	/**
	 * A missing key stores a null value, and the map never sets type.
	 */
	public PCmdMediaTranslateID(Map<String,String> jsonMap) {
		super();
        params.putString("locale",jsonMap.get("locale"));
        params.putString("id",jsonMap.get("id"));
	}
	
	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public String formatAsProtocol() {
		String cmd = "";
		cmd += "!";
		return cmd;
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer)
	{
		try {
			// Five pairs follow. Locale is sent as a one-element array, and type is written
			// through get, so the packer receives whatever object is stored. On IOException the
			// stack trace is printed and the packer is returned anyway.
			packer.writeMapBegin(5);
		
				packer.write("cmd_type");
				packer.write(cmd_type);
				packer.write("subcmd_type");
				packer.write(subcmd_type);
				packer.write("type");
				packer.write(params.get("type"));
				packer.write("id");
				packer.write(params.getString("id"));
				packer.write("locale");
				packer.writeArrayBegin(1);
					packer.write(params.get("locale"));				
				packer.writeArrayEnd();
		
			packer.writeMapEnd();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return packer;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);	
	}
	
	@Override
	public String toString() {
		return String.format("Media::translate songID %s", 
				getID());
	}
	
	public String getID() {
		return params.getString("id");
	}
	
	public String getLocale() {
		return params.getString("locale");
	}	
}

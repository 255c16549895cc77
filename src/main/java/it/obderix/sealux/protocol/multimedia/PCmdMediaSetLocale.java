/*
 * Carries a locale change for one AV terminal: a UI locale and a media locale. It serializes them
 * either as a pipe-delimited text command or as a MessagePack map, and it round-trips through an
 * Android Parcel.
 */
package it.obderix.sealux.protocol.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdMediaSetLocale extends ProtocolCommand implements PCmdAVTerminalInterface {
	public final static String CmdCode = "4:8";

	public static int cmd_type = 4;
	private static int subcmd_type = 8;

    /**
     * avtid is kept only for getAVTid, and neither output format includes it.
     */
    public PCmdMediaSetLocale(int avtid, String uiLocale, String mediaLocale) {
        params.putInt("avtid", avtid);
        params.putString("ui-locale",uiLocale);
        params.putString("media-locale",mediaLocale);
    }
	
	/**
	 * The map is ignored, so params holds neither locale.
	 */
	public PCmdMediaSetLocale(Map<String,String> jsonMap) {
		super();
	}
	
	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public String formatAsProtocol() {
		String cmd = "";
		cmd += CmdHeader(cmd_type, subcmd_type);
        // With "en" and "it", the text after the header is "|ui-locale:en|media-locale:it!".
        cmd += "|" + String.format("ui-locale:%s|media-locale:%s", params.getString("ui-locale"), params.getString("media-locale"));
		cmd += "!";
		return cmd;
	}
	

	
	@Override
	public Packer formatAsProtocolStar(Packer packer)
	{
		try {
			// The count 4 must equal the number of key/value pairs written below. On IOException
			// the stack trace is printed and the partly written packer is still returned.
			packer.writeMapBegin(4);
		
				packer.write("cmd_type");
				packer.write(cmd_type);
				packer.write("subcmd_type");
				packer.write(subcmd_type);
				packer.write("ui-locale");
                packer.write(params.getString("ui-locale"));
				packer.write("media-locale");
                packer.write(params.getString("media-locale"));
		
			packer.writeMapEnd();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return packer;
	}

	
	// PARCELABLE
	public static final Parcelable.Creator<PCmdMediaSetLocale> CREATOR =
			new Parcelable.Creator<PCmdMediaSetLocale>() {

				public PCmdMediaSetLocale createFromParcel(Parcel p) {
					return new PCmdMediaSetLocale(p);
				}

				public PCmdMediaSetLocale[] newArray(int size) {
					return new PCmdMediaSetLocale[size];
				}
			};

	public PCmdMediaSetLocale (Parcel parcel) {
		super ();
		// These fields are static, so reading a parcel sets them for every instance. writeToParcel
		// writes them in this same order, followed by the bundle.
		cmd_type = parcel.readInt();
		subcmd_type = parcel.readInt();
		params = parcel.readBundle();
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
	public int getAVTid() {
		return params.getInt("avtid");
	}

	@Override
	public String toString() {
       return "PCmdI18n::mediaLocale";
	}	
}

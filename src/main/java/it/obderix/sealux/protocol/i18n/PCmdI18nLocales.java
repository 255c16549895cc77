/*
 * Represents the locales-list command, type 25 subtype 1. The request carries only its type codes,
 * in both the text and the MessagePack forms. The map constructor stores a reply's comma-separated
 * locales string, which getLocales splits. writeToParcel and the Parcel constructor move the type
 * codes and bundle across parcels.
 */
package it.obderix.sealux.protocol.i18n;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdI18nLocales extends ProtocolCommand{
	public static int cmd_type = 25;
	private static int subcmd_type = 1;

	public static final String CmdCode = "25:1";

	@Override
	public String formatAsProtocol() {
		return CmdHeader(cmd_type, subcmd_type) + "|!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// The map has two entries, the type codes only, because the request takes no
			// parameters.
			pk.writeMapBegin(2);
			pk.write("cmd_type");
			pk.write(cmd_type);
			pk.write("subcmd_type");
			pk.write(subcmd_type);
			pk.writeMapEnd();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return pk;
	}
	
	public PCmdI18nLocales(Map<String, String> cmddata) {
    	this.params.putString("locales", cmddata.get("locales"));
	}

    public String[] getLocales()
    {
    	// The locales entry must be present, since it is split directly: "it,en,de" gives three
    	// entries and a string with no comma gives one.
    	return this.params.getString("locales").split(",");
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public int getCmdType()
	{
		return cmd_type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(this.params);
		
	}

	public PCmdI18nLocales() {
	}


	 public PCmdI18nLocales(Parcel in){
	   	 // These assign the static type fields, which every instance shares.
	   	 cmd_type = in.readInt();
	   	 subcmd_type = in.readInt();
	   	 this.params = in.readBundle();
	    }
	    
	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			 public PCmdI18nLocales createFromParcel(Parcel in) {
	             return new PCmdI18nLocales(in); 
	         }
	         
	         public PCmdI18nLocales[] newArray(int size) {
	             return new PCmdI18nLocales[size];
	         }
	     };
	     
		@Override
		public String toString() {
			return "PCmdI18n::getLocales";
		}
}

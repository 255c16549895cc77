/*
 * Represents the multimedia locales-list command, type 3 subtype 17. The request sends only its
 * type codes, as text or as a two-entry MessagePack map. The map constructor stores the reply's
 * comma-separated locales string, which getLocales splits into an array. Parcelling copies the
 * type codes and the bundle.
 */
package it.obderix.sealux.protocol.i18n;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdMultimediaLocales extends ProtocolCommand{
	public static int cmd_type = 3;
	private static int subcmd_type = 17;

	public static final String CmdCode = "3:17";

	@Override
	public String formatAsProtocol() {
		return CmdHeader(cmd_type, subcmd_type) + "|!";
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// The map has two entries because no parameters follow the type codes.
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
	
	public PCmdMultimediaLocales(Map<String, String> cmddata) {
    	this.params.putString("locales", cmddata.get("locales"));
	}

    public String[] getLocales()
    {
    	// The locales entry must be present; "it,en" splits into two entries, and a single locale
    	// gives an array of one.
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

	public PCmdMultimediaLocales() {
	}


	 public PCmdMultimediaLocales(Parcel in){
	   	 // The static type fields are overwritten here for the whole class.
	   	 cmd_type = in.readInt();
	   	 subcmd_type = in.readInt();
	   	 this.params = in.readBundle();
	    }
	    
	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			 public PCmdMultimediaLocales createFromParcel(Parcel in) {
	             return new PCmdMultimediaLocales(in); 
	         }
	         
	         public PCmdMultimediaLocales[] newArray(int size) {
	             return new PCmdMultimediaLocales[size];
	         }
	     };
	     
		@Override
		public String toString() {
			return "PCmdMultimedia::getLocales";
		}
}

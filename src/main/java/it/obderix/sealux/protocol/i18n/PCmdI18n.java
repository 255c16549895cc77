/*
 * Wraps an i18n translation request and its reply as one protocol command of type 25, subtype 0.
 * The I18NKey constructor fills the params bundle with locale, context, object class, object id
 * and key, and formatAsProtocolStar writes these as a MessagePack map. The map constructor instead
 * holds a reply's locale and text, which getLocale and getTranslation read back. writeToParcel and
 * the Parcel constructor carry the type codes and bundle across Android parcels, and the Parcel
 * constructor rebuilds the key from the bundle.
 */
package it.obderix.sealux.protocol.i18n;

import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.helpers.i18nmanager.I18NKey;
import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

public class PCmdI18n extends ProtocolCommand {
	public static int cmd_type = 25;
	private static int subcmd_type = 0;
	private I18NKey mKey = null;
	public static final String CmdCode = "25:0";

	@Override
	public String formatAsProtocol() {
		
		// The text form carries only the header, so the request fields are sent only through the
		// MessagePack form.
		return CmdHeader(cmd_type, subcmd_type) + "|!"; 
	}

	@Override
	public Packer formatAsProtocolStar(Packer pk) {
		try {
			// The count of 7 must match the key/value pairs written below, so adding or removing a
			// field means changing it.
			pk.writeMapBegin(7);
			pk.write("cmd_type");
			pk.write(cmd_type);
			pk.write("subcmd_type");
			pk.write(subcmd_type);
			pk.write("locale");
			pk.write(this.params.getString("locale"));
			pk.write("context");
			pk.write(this.params.getInt("context"));
			pk.write("object_class");
			pk.write(this.params.getInt("object_class"));
			pk.write("object_id");
			// object_id is sent as a string, so 42 becomes "42", while context and object_class
			// stay integers.
			pk.write(Integer.toString((this.params.getInt("object_id"))));
			pk.write("key");
			pk.write(this.params.getString("key"));
			pk.writeMapEnd();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return pk;
	}
	
	public PCmdI18n(I18NKey key) {
		this.params.putString("locale", key.getLanguage());
    	this.params.putInt("context", key.getContext());
    	this.params.putInt("object_class", key.getClassID());
    	this.params.putInt("object_id", key.getObjID());
    	this.params.putString("key", key.getKey());
    	// mKey is set only here and in the Parcel constructor, so a reply built from a map leaves
    	// it null.
    	mKey = key;
	}
	
	public PCmdI18n(Map<String, String> cmddata) {
    	this.params.putString("locale", cmddata.get("locale"));
    	this.params.putString("text", cmddata.get("text"));
	}
	
    public String getLocale()
    {
    	return this.params.getString("locale");
    }

    public String getTranslation()
    {
    	return this.params.getString("text");
    }

	@Override
	public String toString() {
		// On a reply built from a map the int fields were never stored, so Bundle.getInt reports
		// them as 0.
		return String.format("PCmdI18n::translate locale: %s context:%d obj_class:%d obj_id:%d key: %s",
				this.params.getString("locale"), this.params.getInt("context"), this.params.getInt("object_class"), this.params.getInt("object_id"),
				this.params.getString("key"));	
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getCmdType() {
		return cmd_type ;
	}
	
	public I18NKey getI18NKey() {
		return mKey;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(this.params);
	}
	
    public PCmdI18n(Parcel in){
   	 // cmd_type and subcmd_type are static, so these reads set them for every instance of the
   	 // class.
   	 cmd_type = in.readInt();
   	 subcmd_type = in.readInt();
   	 this.params = in.readBundle();
    
	   String lang = this.params.getString("locale");
	   int context = this.params.getInt("context");
	   int object_class = this.params.getInt("object_class");
	   int object_id = this.params.getInt("object_id");
	   String key = this.params.getString("key");
	   // The key is rebuilt from the five values the I18NKey constructor stored; a parcelled reply
	   // lacks them, which gives null strings and 0 ints.
	   mKey = new I18NKey(key, lang, context, object_class, object_id);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		 public PCmdI18n createFromParcel(Parcel in) {
             return new PCmdI18n(in); 
         }
         
         public PCmdI18n[] newArray(int size) {
             return new PCmdI18n[size];
         }
     };


	
}

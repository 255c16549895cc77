/*
 * Builds the media index request with command type 3 and subcommand 8 from a type, a filter and a
 * locale, all kept in the inherited params Bundle. It renders them in two ways: as a
 * pipe-separated text line through formatAsProtocol, and as a MessagePack map through
 * formatAsProtocolStar. The Parcelable members carry the two codes and the Bundle across parcels.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaIndex extends ProtocolCommand {
    public final static String CmdCode  = "3:8";

    public static int cmd_type = 3;
    private static int subcmd_type = 8;

    /**
     * Instantiates a new p cmd media index.
     * 
     * @param type the type
     * @param filter the filter
     * @param locale the locale
     */
    public PCmdMediaIndex(String type, String filter, String locale){
        params.putString("type", type);
        params.putString("filter", filter);
        params.putString("locale", locale);
    }

    public PCmdMediaIndex(Map<String, String> params) {}

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    @Override
    public String formatAsProtocol() {
        String ret = CmdHeader(cmd_type, subcmd_type)+"|"+String.
                format("type:%s|filter:%s|locale:%s",params.get("type"), params.get("filter"), params.get("locale"));
        
        ret+="!";
        
        return ret;
    }

    @Override
    public String toString() {
        // The log text embeds the full wire line, so that line is built again on each call.
        return String.format("Media::Index %s", formatAsProtocol());
    }

	public static final Parcelable.Creator<PCmdMediaIndex> CREATOR = new Parcelable.Creator<PCmdMediaIndex>() {
	     public PCmdMediaIndex createFromParcel(Parcel in) {
	         return new PCmdMediaIndex(in); 
	     }
	     
	     public PCmdMediaIndex[] newArray(int size) {
	         return new PCmdMediaIndex[size];
	     }
	 };
	
	// constructor for Parcel
	public PCmdMediaIndex(Parcel in){           
		// The read order matches writeToParcel: the two static codes, then the Bundle.
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
	    params = in.readBundle();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);
	}
	
	@Override
	public int describeContents() {
	  return 0;
	}

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
		try {
			// The count 5 must equal the number of key/value pairs written below, because the
			// reader expects exactly that many. Example: type A, filter F and locale it produce
			// {cmd_type:3, subcmd_type:8, type:A, filter:F, locale:it}.
			packer.writeMapBegin(5);
			packer.write("cmd_type");
			packer.write(cmd_type);
			packer.write("subcmd_type");
			packer.write(subcmd_type);
			packer.write("type");
			packer.write(params.get("type"));
			packer.write("filter");
			packer.write(params.get("filter"));
			packer.write("locale");
			packer.write(params.get("locale"));
			packer.writeMapEnd();
		} catch (IOException e) {
			// On an IOException the stack trace is printed and the packer is still returned,
			// holding whatever was written before the failure.
			e.printStackTrace();
		}
			return packer;
	}
}

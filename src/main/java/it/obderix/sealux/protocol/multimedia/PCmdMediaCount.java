/*
 * Builds a request for the number of media items that match a type, filter, locale and optional
 * user, or holds the count parsed from a reply map. The four-argument constructor fills the params
 * bundle that formatAsProtocol (pipe-separated text) and formatAsProtocolStar (MessagePack map)
 * read. getCount reads the "count" value stored by the map constructor. Parcel support copies the
 * bundle together with the two type numbers.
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
public class PCmdMediaCount extends ProtocolCommand {

	public static final String CmdCode = "3:9";
    public static int cmd_type = 3;
    private static int subcmd_type = 9;

    /**
     * @param type
     * @param filter
     * @param locale
     * @param user
     */
    public PCmdMediaCount(String type, String filter, String locale, String user) {
        
        //type:audio|filter:*|locale:en_US|user:<user>;
        params.putString("type", type);
        params.putString("filter", filter);
        params.putString("locale", locale);
        // As in the browse command, "*" counts as no user, so the key stays absent.
        if (user != null && !user.equals("*"))
            params.putString("user", user);
    }

    /**
     * @param vars
     */
    public PCmdMediaCount(Map<String, String> vars) {
        // The map must carry a numeric "count"; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        params.putInt("count", Integer.parseInt(vars.get("count")));
    }

    @Override
    public String formatAsProtocol() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(CmdHeader(cmd_type,subcmd_type)+"|");
        //type:audio|filter:*|locale:en_US|user:<user>;
        sb.append(String.format("type:%s|filter:%s|locale:%s|user:%s|",
        		
            this.params.get("type"),
            this.params.get("filter"),
            this.params.get("locale"),
            this.params.getString("user")==null?"":this.params.getString("user")
        ));
        
        sb.append("!");

        return sb.toString();

    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try{
        	// The five fixed entries are cmd_type, subcmd_type, type, filter and locale. Only user
        	// is optional, so the map holds 5 or 6 entries, and this count must match what is
        	// written below.
        	int mapsize=5;
        	if (this.params.containsKey("user")){mapsize++;};
	        packer.writeMapBegin(mapsize);
	        	packer.write("cmd_type");
	        	packer.write(cmd_type);
	        	packer.write("subcmd_type");
	        	packer.write(subcmd_type);
	        	packer.write("type");
	            packer.write(this.params.get("type"));//STRING
	            packer.write("filter");
	            packer.write(this.params.get("filter"));//STRING
	            packer.write("locale");
	            packer.write(this.params.get("locale"));//STRING
	            if (this.params.containsKey("user"))
	            {
		            packer.write("user");
		            packer.write(this.params.get("user"));//STRING            	
	            }
	            packer.writeMapEnd();

        }catch(IOException ex){
        	ex.printStackTrace();
        }
        return packer;
    }

    @Override
    public String toString() {
        return String.format("Media::Count %s", this.formatAsProtocol());
    }

    public int getCount() {
        return params.getInt("count");
    }

    @Override
    public int getCmdType() {
        return this.cmd_type;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdMediaCount createFromParcel(Parcel in) {
            return new PCmdMediaCount(in);
        }

        public PCmdMediaCount[] newArray(int size) {
            return new PCmdMediaCount[size];
        }
    };
    /**
     * Must read in the same order writeToParcel writes: two ints, then the bundle.
     */
    public PCmdMediaCount(Parcel in) {
        cmd_type = in.readInt();
        subcmd_type = in.readInt();
        this.params = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cmd_type);
        out.writeInt(subcmd_type);
        out.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

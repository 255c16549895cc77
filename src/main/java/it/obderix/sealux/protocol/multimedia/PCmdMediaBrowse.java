/*
 * Builds a media browse request and serialises it in two ways: formatAsProtocol writes a
 * pipe-separated text line, and formatAsProtocolStar writes a MessagePack map. The constructors
 * only fill the params bundle, which both formatters and the Parcel methods read, so every value
 * to be sent must be stored there before formatting. The seven-argument constructor adds an order
 * and a from/to range, while the four-argument one leaves them out. A user of "*" is treated as no
 * user and is never stored.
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
public class PCmdMediaBrowse extends ProtocolCommand {

    public static final String CmdCode = "3:10";
    public static int cmd_type = 3;
    private static int subcmd_type = 10;

    /**
     * @param type
     * @param filter
     * @param locale
     * @param order
     * @param from
     * @param to
     * @param user
     */
    public PCmdMediaBrowse(String type, String filter, String locale,String order, int from,int to,String user) {
        
        //type:audio|filter:*|locale:en_US|user:<user>|order:ALBOM_ARTISTLOWER;
        params.putString("type", type);
        params.putString("filter", filter);
        params.putString("locale", locale);
        params.putString("order", order);
        params.putInt("from", from);
        params.putInt("to", to);
        // A null or "*" user leaves the "user" key absent, so the text form writes an empty user
        // and the MessagePack map omits that entry.
        if (user != null && !user.equals("*"))
            params.putString("user", user);
    }

    /**
     * @param type
     * @param filter
     * @param locale
     * @param user
     */
    public PCmdMediaBrowse(String type, String filter, String locale,String user) {
        
        //type:audio|filter:*|locale:en_US|user:<user>;
        params.putString("type", type);
        params.putString("filter", filter);
        params.putString("locale", locale);
        if (user != null && !user.equals("*"))
            params.putString("user", user);
    }
    
    /**
     * @param vars
     */
    public PCmdMediaBrowse(Map<String, String> vars) {

    }

    @Override
    public String formatAsProtocol() {
        StringBuilder sb = new StringBuilder();
        
        // The header built from the command and subcommand numbers comes first, followed by a pipe
        // that separates it from the fields.
        sb.append(CmdHeader(cmd_type,subcmd_type)+"|");
        // Every field is always written, in this fixed order. Missing from/to read as 0 through
        // Bundle.getInt. A missing user becomes an empty value, e.g.
        // "type:audio|filter:*|locale:en_US|order:X|from:0|to:50|user:!", where "!" ends the command.
        sb.append(String.format("type:%s|filter:%s|locale:%s|order:%s|from:%d|to:%d|user:%s!",
        		
            this.params.getString("type"),
            this.params.getString("filter"),
            this.params.getString("locale"),
            this.params.getString("order")==null?"":this.params.getString("order"),
            this.params.getInt("from"),
            this.params.getInt("to"),
            this.params.getString("user")==null?"":this.params.getString("user")
            
        ));


        return sb.toString();

    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        try{
        	// Five entries are always written: cmd_type, subcmd_type, type, filter and locale, and
        	// each optional key adds one. The seven-argument constructor always stores order, from
        	// and to (order even when it is null), so it gives 8 entries, or 9 with a user. The
        	// four-argument constructor gives 5, or 6 with a user.
        	int mapsize=5;
        	if (this.params.containsKey("order")){mapsize++;};
        	if (this.params.containsKey("from")){mapsize++;};
        	if (this.params.containsKey("to")){mapsize++;};
        	if (this.params.containsKey("user")){mapsize++;};
	        // The size given here must equal the number of key/value pairs written below, because
	        // a MessagePack map header fixes its entry count.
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
	            
	            if (this.params.containsKey("from"))
	            {
		            packer.write("from");
		            packer.write(this.params.get("from"));
	            }
	            if (this.params.containsKey("to"))
	            {
		            packer.write("to");
		            packer.write(this.params.get("to"));
	            }
	            if (this.params.containsKey("user"))
	            {
		            packer.write("user");
		            packer.write(this.params.get("user"));//STRING            	
	            }
	            if (this.params.containsKey("order"))
	            {
		            packer.write("order");
		            // Order is sent as a one-element array, not as a bare string.
		            packer.writeArrayBegin(1);
		                packer.write(this.params.get("order"));//STRING    
		            packer.writeArrayEnd();
	            }
	            packer.writeMapEnd();

        }catch(IOException ex){
        	ex.printStackTrace();
        }
        return packer;
    }

    @Override
    public String toString() {
        return String.format("Media::Browse: %s", this.formatAsProtocol());
    }

    public int getCount() {
        return params.getInt("count");
    }

    @Override
    public int getCmdType() {
        return this.cmd_type;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PCmdMediaBrowse createFromParcel(Parcel in) {
            return new PCmdMediaBrowse(in);
        }

        public PCmdMediaBrowse[] newArray(int size) {
            return new PCmdMediaBrowse[size];
        }
    };

    /**
     * Reads the two type numbers and then the bundle, in the same order writeToParcel writes them;
     * changing one order without the other misreads the parcel.
     */
    public PCmdMediaBrowse(Parcel in) {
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
};

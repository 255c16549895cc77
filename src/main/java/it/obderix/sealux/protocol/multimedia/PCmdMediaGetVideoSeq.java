package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Request "3:2": header, then gv_type, term, user, from, to and condkeys always, then one
 * type-specific field, ended by "!".
 */
@SuppressLint("ParcelCreator")
public class PCmdMediaGetVideoSeq extends ProtocolCommand {
    public final static String CmdCode  = "3:2";
    
    public static int cmd_type = 3;
    private static int subcmd_type = 2;

    /**
     * Instantiates a new p cmd media get video seq.
     * 
     * @param gs_type the gs_type
     * @param term the term
     * @param user the user
     * @param from the from
     * @param to the to
     * @param condkeys the condkeys
     * @param seqtype the seqtype
     * @param order the order
     * @param id the id
     */
    public PCmdMediaGetVideoSeq(String gs_type,String term, String user, int from, int to, String condkeys, String seqtype, String order, String id){
        // Stored under "gv_type", the key formatAsProtocol reads and the field name written on the
        // wire.
        params.putString("gv_type", gs_type);
        params.putString("term", term);
        params.putString("user", user);
        params.putInt("from", from);
        params.putInt("to", to);
        params.putString("condkeys", condkeys);
        
        // Only the field matching the type is stored; matches() on these literal patterns acts as
        // equals.
        if(gs_type.matches("vo_as_stringseq"))
            params.putString("seqtype", seqtype);
        
        if(gs_type.matches("vo_as_movieseq"))
            params.putString("order", order);
        
        if(gs_type.matches("vo_as_movie"))
            params.putString("id", id);
    }
    
    /**
     * Instantiates a new p cmd media get video seq.
     * 
     * @param term the term
     * @param user the user
     * @param id the id
     */
    public PCmdMediaGetVideoSeq(String term, String user, String id){
        // No from, to or condkeys are stored, yet formatAsProtocol always writes them: from and to
        // print as 0, the Bundle default, and condkeys as "null".
        params.putString("gv_type", "vo_as_movie");
        params.putString("term", term);
        params.putString("user", user);
        params.putString("id", id);
    }
    
    public PCmdMediaGetVideoSeq(Map<String, String> params) {}

    @Override
    public int getCmdType() {
     return cmd_type;
    }

    @Override
    public String formatAsProtocol() {
        // Unlike the audio command, from, to and condkeys are written for every type, e.g.
        // "...|gv_type:vo_as_movieseq|term:T|user:U|from:0|to:9|condkeys:K|order:O!".
        String ret = CmdHeader(cmd_type, subcmd_type)+"|"+String.format("gv_type:%s|term:%s|user:%s|from:%d|to:%d|condkeys:%s", params.get("gv_type"), params.get("term"),params.get("user"), params.getInt("from"), params.getInt("to"), params.get("condkeys"));
        
        if(params.getString("gv_type").matches("vo_as_stringseq"))
            ret += "|"+String.format("seqtype:%s", params.get("seqtype"));
        if(params.getString("gv_type").matches("vo_as_movieseq"))
            ret += "|"+String.format("order:%s", params.get("order"));
        if(params.getString("gv_type").matches("vo_as_movie"))
            ret += "|"+String.format("id:%s", params.getString("id"));
        
        ret+="!";
        
        return ret;
    }

    @Override
    public String toString() {
        return String.format("Media::GET_VIDDEO_SEQ: %s", params.get("gv_type"));
    }

	public int getAreaId() {
		return params.getInt("areaId");
	}
	
	public static final Parcelable.Creator<PCmdMediaGetVideoSeq> CREATOR = new Parcelable.Creator<PCmdMediaGetVideoSeq>() {
	     public PCmdMediaGetVideoSeq createFromParcel(Parcel in) {
	         return new PCmdMediaGetVideoSeq(in); 
	     }
	     
	     public PCmdMediaGetVideoSeq[] newArray(int size) {
	         return new PCmdMediaGetVideoSeq[size];
	     }
	 };
	
	// constructor for Parcel
	public PCmdMediaGetVideoSeq(Parcel in){           
		// Same order as writeToParcel: cmd_type, subcmd_type, then the bundle.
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
		//not implemented command
		return packer;
	}
}

package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Request "3:0"; the Map constructor instead fills only gs_type, size and seqtype from a string
 * map.
 */
@SuppressLint("ParcelCreator")
public class PCmdMediaGetSeqSize extends ProtocolCommand {
    public final static String CmdCode  = "3:0";

	public static int cmd_type = 3;
    private static int subcmd_type = 0;

    
    /**
     * Instantiates a new p cmd media get seq size.
     * 
     * @param type the type
     * @param term the term
     * @param user the user
     * @param condkeys the condkeys
     * @param seqtype the seqtype
     */
    public PCmdMediaGetSeqSize(String type, String term, String user, String condkeys, String seqtype){
        params.putString("gs_type", type);
        params.putString("term", term);
        params.putString("user", user);
        params.putString("condkeys", condkeys);
        // seqtype is kept only for the two stringseq types; matches() on these literal patterns
        // acts as equals.
        if(type.matches("ao_as_stringseq") || type.matches("vo_as_stringseq"))
            params.putString("seqtype", seqtype);
        
    }

    /**
     * Instantiates a new PCmdMediaGetSeqSize.
     * 
     * @param extraParams the extra params
     */
    public PCmdMediaGetSeqSize(Map<String, String> extraParams){
		params.putString("gs_type", extraParams.get("gs_type"));
        // Throws NumberFormatException when "size" is missing or not numeric; gs_type must also be
        // present, or matches() below throws NullPointerException.
        int seq_size = Integer.parseInt(extraParams.get("size"));
		params.putInt("size", seq_size);
		if(extraParams.get("gs_type").matches("ao_as_stringseq") || extraParams.get("gs_type").matches("vo_as_stringseq"))
			params.putString("seqtype", extraParams.get("seqtype"));
    }

    @Override
    public int getCmdType() {
    	return cmd_type;
    }
    
    @Override
    public String formatAsProtocol() {
        // e.g. "...|gs_type:ao_as_stringseq|term:T|user:U|condkeys:K|seqtype:S!".
        String ret = CmdHeader(cmd_type, subcmd_type)+"|"+String.format("gs_type:%s|term:%s|user:%s|condkeys:%s", params.get("gs_type"), params.get("term"), params.get("user"), params.get("condkeys"));
        
        // Same type test as in the constructors, so seqtype is sent only when it was stored.
        if(params.getString("gs_type").matches("ao_as_stringseq") ||params.getString("gs_type").matches("vo_as_stringseq"))
        	ret += "|"+String.format("seqtype:%s", params.get("seqtype")); 
        
        ret+="!";
        
        return ret;
    }

    @Override
    public String toString() {
        return String.format("Media::GET_SEQ_SIZE: gs_type %s", params.get("gs_type"));
    }

	public int getAreaId() {
		return params.getInt("areaId");
	}
	
	/**
	 * Gets the size.
	 * 
	 * @return the size
	 */
	public int getSize(){
		// Returns 0 when built by the request constructor, which stores no size.
		return params.getInt("size");
	}
	
	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType(){
		return params.getString("gs_type");
	}
	
	/**
	 * Gets the cond keys.
	 * 
	 * @return the cond keys
	 */
	public String getCondKeys(){
		return params.getString("condkeys");
	}
	
	/**
	 * Gets the seq type.
	 * 
	 * @return the seq type
	 */
	public String getSeqType(){
		return params.getString("seqtype");
	}

	public static final Parcelable.Creator<PCmdMediaGetSeqSize> CREATOR = new Parcelable.Creator<PCmdMediaGetSeqSize>() {
	     public PCmdMediaGetSeqSize createFromParcel(Parcel in) {
	         return new PCmdMediaGetSeqSize(in); 
	     }
	     
	     public PCmdMediaGetSeqSize[] newArray(int size) {
	         return new PCmdMediaGetSeqSize[size];
	     }
	 };
	
	// constructor for Parcel
	public PCmdMediaGetSeqSize(Parcel in){           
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

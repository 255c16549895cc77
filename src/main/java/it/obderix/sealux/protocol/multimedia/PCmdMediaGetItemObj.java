package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Holds the fields of item "3:5" taken from a string map; formatAsProtocol emits no fields.
 */
@SuppressLint("ParcelCreator")
public class PCmdMediaGetItemObj extends ProtocolCommand {
    public final static String CmdCode  = "3:5";
    
    public static final int cmd_type = 3;
    private static final int subcmd_type = 5;

    /**
     * Instantiates a new p cmd media get item obj.
     */
    public PCmdMediaGetItemObj(){}
    
    /**
     * Instantiates a new p cmd media get item obj.
     * 
     * @param extraParams the extra params
     */
    public PCmdMediaGetItemObj(Map<String, String> extraParams){
    	// Missing keys are stored as null, so the matching getters return null.
    	params.putString("gs_type", extraParams.get("gs_type"));
    	params.putString("seqtype", extraParams.get("seqtype"));
    	params.putString("itemlist", extraParams.get("itemlist"));
    	
		// from and to are stored only when present; parseInt throws NumberFormatException on
		// non-numeric text, and getFrom and getTo return 0 when the key was absent.
		if(extraParams.containsKey("from"))
			params.putInt("from", Integer.parseInt(extraParams.get("from")));
		if(extraParams.containsKey("to"))
			params.putInt("to", Integer.parseInt(extraParams.get("to")));
    }

    @Override
    public int getCmdType() {
    	return cmd_type;
    }

    @Override
    public String formatAsProtocol() {
        // Only the "!" terminator, with no header.
        String ret = "";
        ret += "!";
        
        return ret;
    }

    @Override
    public String toString() {
        return String.format("Media::GET_ITEM_OBJ: gs_type %s", params.get("gs_type"));
    }
    
	/**
	 * Gets the gs_type.
	 * 
	 * @return the gs_type
	 */
	public String getGsType(){
		return params.getString("gs_type");
	}
	
	/**
	 * Gets the seqtype.
	 * 
	 * @return the seqtype
	 */
	public String getSeqType(){
		return params.getString("seqtype");
	}
	
	/**
	 * Gets the itemlist.
	 * 
	 * @return the itemlist
	 */
	public String getItemlist(){
		return params.getString("itemlist");
	}
	
	/**
	 * Gets the from.
	 * 
	 * @return the from
	 */
	public int getFrom(){
		return params.getInt("from");
	}
	
	/**
	 * Gets the to.
	 * 
	 * @return the to
	 */
	public int getTo(){
		return params.getInt("to");
	}
	
	public int getAreaId() {
		return params.getInt("areaId");
	}

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
		//not implemented command
		return packer;
	}

}

/*
 * Builds the AIS watch request (command pair 19:20) for a set of ids, parsing them and packing
 * them to msgpack in the same way as the unwatch request. The map constructor also copies the
 * curr, avg, min and max entries into params, and getCurr, getMin and getMax read them back from
 * there. The text form adds a fixed max_rate:0 field after the id list.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Command-pair 19:20 class implementation
 */
@SuppressLint("ParcelCreator") 
public class PCmdAisWatch extends ProtocolCommand {
     /**
     *	Constructors
     */
    public PCmdAisWatch(final String ids[]) {
    	params.putStringArray("idlist", ids);
    }
    public PCmdAisWatch(Map<String, String> config)
    {
    	String idlist = config.get("idlist");
    	
        // As in the unwatch request, "idlist" must be present, or isEmpty throws
        // NullPointerException. An empty value yields a list holding one empty string.
        if(!idlist.isEmpty()) 
        {
        	// The split is on a double quote followed by a comma: "x","y" gives "x and "y". Each
        	// piece is then passed to prepareUUID.
        	String splittedList[] = idlist.split("\\\",");
        	String uidsList[] = new String[splittedList.length];
        	for(int i =0; i < uidsList.length; ++i)
        	{
        		uidsList[i] = prepareUUID(splittedList[i]);
        	}
        	params.putStringArray("idlist", uidsList);
        }
        else
        	params.putStringArray("idlist", new String[]{""});

        // These copy curr, avg, min and max from the caller's map into params; a missing entry
        // becomes null.
        params.putString("curr", config.get("curr"));
        params.putString("avg", config.get("avg"));
        params.putString("min", config.get("min"));        
        params.putString("max", config.get("max"));        
    }
    
    /**
     *	Consts
     */
    public static final int    cmd_type = 19;
    private static final int subcmd_type = 20;

    /**
     *	Public consts
     */
    public static final String CmdCode = cmd_type + ":" + subcmd_type;


    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
    	// The "|max_rate:0" text is part of the format pattern itself, so the body reads
    	// idlist:<mkStringList output>|max_rate:0 followed by "!". The msgpack form has no
    	// max_rate entry.
    	return CmdHeader(cmd_type, subcmd_type)
     + "|" + String.format("idlist:%s"
     + "|max_rate:0" ,
    		 mkStringList(params.getStringArray("idlist")))
     + "!";
    }
    
    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type,idlist,...]
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer)
    {   	
   
    	// The msgpack map carries only the header and the ids; curr, avg, min and max are not
    	// written into it.
    	String req_ids[] = params.getStringArray("idlist");
    	try {
    		// map of 3 pairs: cmd_type, subcmd_type and the id list
    		packer.writeMapBegin(3); 
	    		// protocol header
    			packer.write("cmd_type");
    			packer.write(cmd_type);
    			packer.write("subcmd_type");
    			packer.write(subcmd_type);
	    		// entities ids
    			packer.write("idlist");
    			packer.writeArrayBegin(req_ids.length);
    			for (String the_id : req_ids)
    				packer.write(the_id);
    			packer.writeArrayEnd();
    		packer.writeMapEnd();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

        return packer;
    }

    /**
     *  Additional info for command: info string, getters
     */
    
    @Override
    public String toString() {
        return String.format("Sem::watch: IDs: %s", mkStringList(params.getStringArray("idlist")));
    }

    public String[] getIds() { return params.getStringArray("idlist"); }
    public String   getCurr() { return params.getString("curr"); }
    public String   getMin() { return params.getString("min"); }
    public String   getMax() { return params.getString("max"); }
    
    @Override
    public int getCmdType() { return cmd_type; }
}

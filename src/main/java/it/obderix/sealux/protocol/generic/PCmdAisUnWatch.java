/*
 * Builds the AIS unwatch request (command pair 19:21) for a list of ids and renders it either as a
 * pipe-separated text line ending in "!" or as a msgpack map. The ids come either straight from an
 * array or from the "idlist" entry of a key/value map. Both constructors store them in params
 * under "idlist", and both formatters and getIds read them from there.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Command-pair 19:21 class implementation -- unwatch
 */

@SuppressLint("ParcelCreator")
public class PCmdAisUnWatch extends ProtocolCommand {
	 /**
     *	Constructors
     */
    public PCmdAisUnWatch(final String ids[]) {
    	params.putStringArray("idlist", ids);
    }

    public PCmdAisUnWatch(Map<String, String> config) {
    	// The map must hold "idlist": if it is absent, get returns null and isEmpty throws
    	// NullPointerException.
    	String idlist = config.get("idlist");

    	// An empty value is stored as a list holding one empty string rather than no ids. Both
    	// formats then still carry one item, for example an msgpack array of length 1.
    	if(!idlist.isEmpty()) 
        {
        	// The regex matches a double quote followed by a comma, so the input "a","b" splits
        	// into "a and "b". Each piece then passes through prepareUUID before it is stored.
        	String splittedList[] = idlist.split("\\\",");
        	String uidsList[] = new String[splittedList.length];
        	for(int i = 0; i < uidsList.length; ++i)
        	{
        		uidsList[i] = prepareUUID(splittedList[i]);
        	}
        	params.putStringArray("idlist", uidsList);
        }
        else
        	params.putStringArray("idlist", new String[]{""});
    }

    /**
     *	Consts
     */
    public static final int    cmd_type = 19;
    private static final int subcmd_type = 21;

    /**
     *	Public consts
     */
    public static final String CmdCode = cmd_type + ":" + subcmd_type;

    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
        	return CmdHeader(cmd_type, subcmd_type)
            	 + "|" + String.format("idlist:%s", mkStringList(params.getStringArray("idlist")))
            	 + "!";
    }
    
    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type,idlist,...]
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {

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
	    		// The array length comes from the stored list, so it always matches the number of
	    		// items the loop writes next.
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

        return String.format("Ais::unwatch: IDs: %s", mkStringList(params.getStringArray("idlist")));
    }

    public String[] getIds() { return params.getStringArray("idlist"); }

    @Override
    public int getCmdType() { return cmd_type; }
    
}

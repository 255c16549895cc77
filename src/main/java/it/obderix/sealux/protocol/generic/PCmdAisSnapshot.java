package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Command-pair 19:0 class implementation
 */
@SuppressLint("ParcelCreator")
public class PCmdAisSnapshot extends ProtocolCommand {
     /**
     *	Constructors
     */
    public PCmdAisSnapshot(final int areaId, final String[] sids) {
    	params.putInt("areaId", areaId);
    	// The text form joins these ids with ";", as the watch does, so {"a","b"} goes out as "a;b";
    	// the msgpack form keeps them as separate array items.
    	params.putStringArray("idlist", sids);
    }
    public PCmdAisSnapshot(Map<String, String> config)
    {
    	// "area" must be present and numeric, otherwise Integer.parseInt throws
    	// NumberFormatException. This constructor stores an empty "idlist" entry.
    	params.putInt("areaId", Integer.parseInt(config.get("area")));
    	params.putStringArray("idlist", new String[0]);
    	params.putString("type",  config.get("snap_type"));
    	
    }

    /**
     *	Consts
     */
    public static final int    cmd_type = 19;
    private static final int subcmd_type = 0;

    /**
     *	Public consts
     */
    public static final String CmdCode = cmd_type + ":" + subcmd_type;

    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
    	return CmdHeader(cmd_type, subcmd_type) + "|" +
    			String.format("idlist:%s", mkStringList(params.getStringArray("idlist")))
             + "!";
    }
    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type,idlist,...]
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {

    	String req_idlist[] = params.getStringArray("idlist");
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
    			// The array header carries the element count, so it must equal the number of ids
    			// written in the loop below.
    			packer.writeArrayBegin(req_idlist.length);
    			for (String idstring : req_idlist)
    				packer.write(idstring);
    			packer.writeArrayEnd();
    		packer.writeMapEnd();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

        // An IOException is only printed and not rethrown, so the caller always gets the same
        // packer back.
        return packer;
    }

    /**
     *  Additional info for command: info string, getters
     */
    @Override
    public String toString() {
    	// Prints the bundle's "idlist" value through Arrays.toString.
    	return String.format("AIS::snapshot: "
    			+ " isList: %s", Arrays.toString(params.getStringArray("idlist")));
    	}

    public int getAreaId() { return params.getInt("areaId"); }
    
    @Override
    public int getCmdType() { return cmd_type; }
}

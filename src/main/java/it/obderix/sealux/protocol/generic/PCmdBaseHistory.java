package it.obderix.sealux.protocol.generic;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Base class of the history commands, meant to be inherited
 */
public abstract class PCmdBaseHistory extends ProtocolCommand {
     /**
     *	Constructors
     */
    public PCmdBaseHistory() {}

    public PCmdBaseHistory(String uuid, long start, long duration, long sampling) {
        params.putString("uuid", uuid);
        params.putLong("start", start);
        params.putLong("duration", duration);
        params.putLong("sampling", sampling);
    }

    // Command constructors
    public PCmdBaseHistory(Map<String, String> config) {
    	super(config);
        // The config key "id" is stored under "uuid", and the msgpack form writes it back under
        // "id".
        if (config.containsKey("id")) {
            String uuid = prepareUUID(config.get("id"));
            params.putString("uuid", uuid);
        }
        if (config.containsKey("start")) {
            // A non-numeric value throws NumberFormatException and aborts construction. Absent
            // keys stay unset and read back as 0 through getLong.
            Long start = Long.parseLong(config.get("start"));
            params.putLong("start", start);
        }
        if (config.containsKey("duration")) {
        	Long duration = Long.parseLong(config.get("duration"));
            params.putLong("duration", duration);
        }
        if (config.containsKey("sampling")) {
        	Long sampling = Long.parseLong(config.get("sampling"));
            params.putLong("sampling", sampling);
        }
        if (config.containsKey("data")) {
        	String data = config.get("data");
            params.putString("data", data);
        }
    }

    // Each subclass declares its own cmd_type and subcmd_type; the header is taken from the
    // command's own getCmdType and getSubCmdType.

    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
        String eid = params.getString("sensType");

        // The text form carries the sensor's id as dev_id, then the window, as the msgpack form.
        return CmdHeader(getCmdType(), getSubCmdType())
             + "|" + String.format("dev_id:%s|start:%d|duration:%d|sampling:%d", params.getString("uuid"),
                params.getLong("start"), params.getLong("duration"), params.getLong("sampling"))
             + "!";
    }
    
    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type,key:value,...]
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
    	
    	String uuid = params.getString("uuid"); 
    	// Values never set read as 0 here.
    	long start = params.getLong("start");
    	long duration = params.getLong("duration");
    	long sampling = params.getLong("sampling");
    	try {
	    	// map of 6 pairs: 2 header pairs + 4 arguments
	    	packer.writeMapBegin(6);
	    		// protocol header
	    		packer.write("cmd_type");
	    		packer.write(getCmdType());
	    		packer.write("subcmd_type");
	    		packer.write(getSubCmdType());
	    		// entity information
	    		packer.write("id");
		   		// The count given to writeMapBegin is in pairs: two header pairs plus id, start,
		   		// duration and sampling. Adding a field means raising it.
		   		packer.write(uuid);
	    		packer.write("start");
		   		packer.write(start);
	    		packer.write("duration");
	    		packer.write(duration);
	    		packer.write("sampling");
	    		packer.write(sampling);
	    	packer.writeMapEnd();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return packer;
    }

    /**
     *  Additional info for responses: info string, getters
     */
    @Override
    public String toString() {
    	String eid = params.getString("sensType");
    	return String.format("Base::history: ID %s", getUUID());
    }

    public String getType() { return params.getString("sensType"); }
    public String getUUID() { return params.getString("uuid"); }
    public long getStart() { return params.getLong("start"); }
    public long getDuration() { return params.getLong("duration"); }
    public long getSampling() { return params.getLong("sampling"); }
    public String getData() { return params.getString("data"); }

    @Override
    public abstract int getCmdType();
    @Override
    public abstract int getSubCmdType();
    public abstract String getCmdCode();
    public abstract String getObjType();
    
}

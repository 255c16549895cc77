/*
 * Builds a BMS console request (command pair 21:1) naming a command, a plugin and a list of
 * sections, and wraps the reply by keeping its raw bytes and its "result" text. The request is
 * rendered as an msgpack map through the msgpack-core packer or as a JSON envelope; the text form
 * carries only the header. Parcelable support writes the two command codes and the params bundle,
 * and reads them back in the same order.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import it.obderix.sealux.protocol.ProtocolCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;

/**
 * Command-pair 21:1 class implementation - BMS Console Message
 */
@SuppressLint("ParcelCreator") 
public class PCmdBmsConsoleReq extends ProtocolCommand {
     /**
     *	Constructors
     **/

    public PCmdBmsConsoleReq(String command, String plugin,
    		                 String[] sections) {
    	params.putString("command", command);
    	params.putString("plugin", plugin);
    	params.putStringArray("args", sections);
    }
    
    /**
     * The reply constructor sets no command, plugin or args. Calling formatAsProtocolStar on such
     * an instance throws NullPointerException when Arrays.asList receives the null args array.
     */
    public PCmdBmsConsoleReq(Map<String, String> config, final byte[] rawResponse) {
    	params.putByteArray("raw_msg", rawResponse);
    	String v = getValue("result", "", config);
    	params.putString("result", v);
    }

    /**
     *	Consts
     */
    public static int    cmd_type = 21;
    /**
     * Both codes are static and not final, so unparcelling any instance overwrites them for the
     * whole class.
     */
    private static int subcmd_type = 1;

    /**
     *	Public consts
     */
    public static final String CmdCode = "21:1";

    public String result;

    /**
     * format command request into string: "cmd_type:subcmd_type|argname1:argval1|argname1:argval3|..
     */
    @Override public String formatAsProtocol() {
        // The text form sends only the header; command, plugin and sections appear only in the
        // msgpack and JSON forms.
        return CmdHeader(cmd_type, subcmd_type) + "!";
    }

    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type,command,plugin,args]
     */
    public MessageBufferPacker formatAsProtocolStar(MessageBufferPacker packer) {
    	
    	ArrayList<String> req_args = new ArrayList<String>(
    			Arrays.asList(params.getStringArray("args")));
    	// msgpack-core writes counts in the headers and has no end marker, so exactly five
    	// key/value pairs must follow packMapHeader(5).
    	try {
	    	// 5 fields; args is a map with one entry per section
	    	packer.packMapHeader(5);
	    		// check protocol header
	    		packer.packString("cmd_type");
	    		packer.packInt(cmd_type);
	    		packer.packString("subcmd_type");
	    		packer.packInt(subcmd_type);	    	    	    		
	    		// requested command
	    		packer.packString("command");
	    		packer.packString(params.getString("command"));
	    		// for console command - name of the requested plugin
	    		packer.packString("plugin");
	    		packer.packString(params.getString("plugin"));
	    		
	    		// for console command - restrict check set at requested sections
	    		packer.packString("args");
	    		// The args map repeats the key "section" once per entry. For example, sections
	    		// {"cpu","disk"} are written as args {section:cpu, section:disk}.
	    		packer.packMapHeader(req_args.size());
	    		for (String sect : req_args) {
	    			packer.packString("section");
	    			packer.packString(sect);
	    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
        return packer;
    }
   

    /**
     * Builds a one-command JSON envelope with count 1, handshake 1, numseq 0 and type 1, whose
     * commands array holds cmd_type, subcmd_type, command and plugin. The sections are not
     * included, and the method returns null if building the JSON throws JSONException.
     */
    public String getBodyAsJSONString(String command, String plugin)
    {		
    	try {
    		Map<String, String> fields = new HashMap<String, String>();
    		fields.put("", "");
    	  JSONObject obj = new JSONObject("{}");
    	  obj.put("count", 1);
    	  obj.put("handshake", 1);
    	  obj.put("numseq", 0);
	      obj.put("type", 1);
    	  JSONObject cmd = new JSONObject();
    	  cmd.put("cmd_type", cmd_type);
    	  cmd.put("subcmd_type", subcmd_type);
    	  cmd.put("command", command);
    	  cmd.put("plugin", plugin);
	      JSONArray cmdarray = new JSONArray();
	      cmdarray.put(cmd);
	      obj.put("commands", cmdarray);
	      return obj.toString();
	    } catch (JSONException e) {
	    	e.printStackTrace();
	      return null;
	    }	
    }
    

    
    /**
     *  Additional info for command: info string, getters
     **/
    @Override
    public String toString() {

        return String.format("GET::BMSConsole ");
    }

    public int getAreaId() { return params.getInt("areaId"); }

    @Override
    public int getCmdType() { return cmd_type; }
    
    public String getResult() { return params.getString("result"); }
    
    public byte[] getRawMessage() { return params.getByteArray("raw_msg"); }
    

	// Parcelable interface
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PCmdBmsConsoleReq createFromParcel(Parcel in) {
			return new PCmdBmsConsoleReq(in);
		}

		@Override
		public PCmdBmsConsoleReq[] newArray(int size) {
			return new PCmdBmsConsoleReq[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes: the two codes, then the bundle. Changing the order
	 * on one side without the other breaks unparcelling.
	 */
	public PCmdBmsConsoleReq(Parcel in) {
		cmd_type = in.readInt();
		subcmd_type = in.readInt();
		params = in.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cmd_type);
		dest.writeInt(subcmd_type);
		dest.writeBundle(params);
	}
}

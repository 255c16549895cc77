/*
 * Requests the areas of a deck, or a single area, with command pair 1:6, and parses each area from
 * a reply map. The request constructor stores only one of area or deckId, and both formatters
 * choose the deckid form whenever deckId is present. The reply constructor copies the area fields
 * and derives an image URL either from the settings JSON or from the area number. The getters turn
 * the stored strings into ids and group lists.
 */
package it.obderix.sealux.protocol.generic;

import android.annotation.SuppressLint;
import android.util.Log;

import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.storage.PreferenceUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.packer.Packer;

/**
 * Command-response pair of config.get->areas class implementation
 */
@SuppressLint("ParcelCreator") 
public class PCmdConfigGetAreas extends  ProtocolCommand {
    private static   String   TAG = "PCmdConfigGetAreas";
    /**
     *	Private consts
     */
    private static final int    cmd_type = 1;
    private static final int subcmd_type = 6;

    /**
     *	Public consts
     */
    public static final String CmdCode = cmd_type + ":" + subcmd_type;

    /**
     *	Constructors
     */
    public PCmdConfigGetAreas(int area_id, int deckId) {
    	// Passing -1 as area_id selects the deck request. Any other value requests that area, and
    	// deckId is then ignored.
    	if ( area_id != -1 )
    		params.putInt("area", area_id);
    	else
    		params.putInt("deckId", deckId);
    }

    public PCmdConfigGetAreas(Map<String, String> config) {	
        
        // Integer.parseInt throws on a missing or non-numeric entry, and the catch stores -1
        // instead. So deckId and area are always present after this constructor.
        try {
            params.putInt("deckId", Integer.parseInt(config.get("deckid")));
        } catch(Throwable t) {
            Log.e(TAG," deckId not found" + config);
            params.putInt("deckId", -1);
        }
        
        try {
            params.putInt("area", Integer.parseInt(config.get("area")));
        } catch(Throwable t) {
            Log.e(TAG," area not found" + config);
            params.putInt("area", -1);
        }
        
        params.putString("type", config.get("area_type"));
        params.putString("desc",  config.get("desc"));
        params.putString("URL",  config.get("url"));
        params.putString("urca",  config.get("urca"));
        params.putString("tid",    config.get("tid"));
        params.putString("gwnamelist",  config.get("gwnamelist"));
        params.putString("gwiplist",  config.get("gwiplist"));
        params.putString("settings",  config.get("settings"));
        params.putString("groups",  config.get("groups"));
        
        String imageSettings = config.get("settings");
        String finalImageUrl = null;
        if (imageSettings != null && !imageSettings.isEmpty()) {
            try {
                JSONObject settings = new JSONObject((StringEscapeUtils.unescapeJava(imageSettings)));
                if (settings.has("icon-bg")) {
                    String icon_bg = settings.getString("icon-bg");
                    finalImageUrl = "http://" + PreferenceUtil.getServerAddress() + icon_bg;
                    params.putString("imageUrl", finalImageUrl);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Exception while trying get image", e);
            }
        } 
        if (finalImageUrl == null) {
            params.putString("imageUrl", "http://" + PreferenceUtil.getServerAddress() + "/images/" + config.get("area") + ".jpg");
        }

    }

    /**
     * format command request into string
     */
    @Override public String formatAsProtocol() {
    	// deckId takes precedence, and a reply-built instance holds both keys, so it formats as a
    	// deckid request.
    	if( params.containsKey("deckId") )
    		return CmdHeader(cmd_type, subcmd_type) + "|"
    				+ String.format("deckid:%s",params.getInt("deckId"))
    				+ "!";
    	else return CmdHeader(cmd_type, subcmd_type) + "|"
        				+ String.format("area:%s",params.getInt("area"))
        				+ "!";
    }
    
    /**
     * format command request into messagepack object: "[cmd_type:subcmd_type, deckid or area, ...]
     */
    @Override
    public Packer formatAsProtocolStar(Packer packer) {
    	try {
    		// map of 3 pairs: cmd_type, subcmd_type and the deck or area id
    		packer.writeMapBegin(3);
	    		// protocol header
	    		packer.write("cmd_type");
	    		packer.write(cmd_type);
	    		packer.write("subcmd_type");
	    		packer.write(subcmd_type);
	    		// Area id
	    		if(params.containsKey("deckId")) {
		    		packer.write("deckid");
		    		packer.write(params.getInt("deckId"));
	    		} else {
		    		packer.write("area");
		    		packer.write(params.getInt("area"));
	    		}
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
    	// Reply-built instances always hold area, so they print the ID even when it is -1. Only a
    	// deck request prints <EMPTY>.
    	if( params.containsKey("area") )
            return String.format("Config::GetAreas: ID %d, desc %s",
                    params.getInt("area"), params.getString("desc"));
    	else return String.format("Config::GetAreas: <EMPTY>");
    }

    public int getDeckId() { return params.getInt("deckId"); }
    public int getAreaId() { return params.getInt("area"); }
    @Override
    public String getDesc() { return params.getString("desc"); }
    public String getType() { return params.getString("type"); }
    public String getUrl() { return params.getString("URL"); }
    public String getUrca() { return params.getString("urca"); }
    /**
     * tid is stored as text. A missing or non-numeric value is logged, and the method returns -1.
     */
    public int getTid() {
        int res = -1;
        try {
            res = Integer.parseInt(params.getString("tid"));

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return res;
    }

    public String getGwNamelist() { return params.getString("gwnamelist"); }
    public String getGwIpList() { return params.getString("gwiplist"); }
    public String getSettings() { return params.getString("settings"); }
    public String getImageUrl() { return params.getString("imageUrl"); }
    public String getStringGroups() { return params.getString("groups"); }
    /**
     * Splits the comma-separated groups text without trimming. "4,7" gives {4,7}, while "4, 7"
     * throws NumberFormatException, which is not caught here. A missing or empty string returns
     * null.
     */
    public int[] getGroups()
    {
    	String gr = params.getString("groups");
    	int groups[] = null;
    	if ( (gr != null) && !gr.isEmpty() )
    	{
    		String groupsString[] = gr.split(",");
    		groups = new int[groupsString.length];
    		for ( int ind = 0; ind < groupsString.length; ++ind)
    			groups[ind] = Integer.valueOf(groupsString[ind]);
    	}
	return groups;	
    }
    
    
    /**
     * Returns the first listed group, or -1 when there are none; "4,7" gives 4.
     */
    public int getGroupId() {
    	
    	int[] s = getGroups();
    	if(s==null) return -1;
    	
    	else return getGroups()[0];
    }
    
    @Override
    public int getCmdType() { return cmd_type; }
}

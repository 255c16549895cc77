/*
 * Turns a key/value map describing a TV episode into a params bundle and exposes it through typed
 * getters, and toEpisode packs all of them into an EpisodeShow. Most fields are copied only when
 * their key is present. The cover and thumbnail URLs are always stored, and are empty when no art
 * is given. Neither formatter produces a payload: the text form is only the "!" terminator and the
 * MessagePack form leaves the packer untouched.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.VideoCast;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaEpisodeObj extends ProtocolCommand {

    public static final String CmdCode = "3:13";
    public static final int cmd_type = 3;
    private static final int subcmd_type = 13;
    
    public PCmdMediaEpisodeObj(){}
    

    /**
     * @param vars
     */
    public PCmdMediaEpisodeObj(Map<String, String> vars) {

        if (vars.containsKey("id"))
            params.putString("id", prepareString(vars.get("id")));
        if (vars.containsKey("season"))
            params.putString("season", prepareString(vars.get("season")));
        if (vars.containsKey("title"))
            params.putString("title", prepareString(vars.get("title")));
        if (vars.containsKey("plot"))
            params.putString("plot", prepareString(vars.get("plot")));
        if (vars.containsKey("year"))
            params.putString("year", prepareString(vars.get("year")));
        if (vars.containsKey("runtime"))
        {
        	// Runtime is stored as given, without passing through prepareString like the other
        	// fields.
        	String trackTime = vars.get("runtime");
        	params.putString("runtime", trackTime);
        }
        
        String cover_url="", thumbnail_url="";
        // The same art path is requested at two sizes, 400x400 for the cover and 100x100 for the
        // thumbnail, and each call passes the same default cover path as the second argument to
        // LinkUtil.getLink.
        if (vars.containsKey("art"))
        {
            cover_url = LinkUtil.getLink(vars.get("art")+"?width=400&height=400", "/covers/audio_cover.jpg");
            thumbnail_url = LinkUtil.getLink(vars.get("art")+"?width=100&height=100", "/covers/audio_cover.jpg");
        }
        params.putString("cover_url", cover_url);
        params.putString("thumbnail_url", thumbnail_url);
        
        if (vars.containsKey("pos"))
            params.putString("pos", vars.get("pos"));
        
        if (vars.containsKey("cast"))
        {
        	// Splitting on "]," drops the closing bracket from every piece but the last, so a "]"
        	// is appended to each piece before it goes to VideoCast.parse.
        	String[] castList = vars.get("cast").split("],");
	        for(String cast:castList){
	        	VideoCast videoCast=VideoCast.parse(cast+"]");
	        	// Each director found overwrites the one before it, so the last director in the
	        	// list is kept; pieces that fail to parse are skipped.
	        	if (videoCast != null && videoCast.getRule().equals("director"))
	            params.putString("director", videoCast.getName());
	        }

        }
       
    }

    @Override
    public String formatAsProtocol() {
        StringBuilder sb = new StringBuilder();
        sb.append("!");
        return sb.toString();

    }

    @Override
    public Packer formatAsProtocolStar(Packer packer) {
        return packer;
    }
    
    @Override
    public String toString() {
        return String.format("Media::PCmdMediaEpisodeObj %s %s %s", params.getString("id"), params.getString("pos"), this.getTitle());
    }
    
    @Override
    public int getCmdType() {
        return this.cmd_type;
    }

    
    /**
     * id is kept as a string, so this throws NumberFormatException when it was absent or not
     * numeric; getPos below behaves the same way for pos.
     */
    @Override
    public int getId()
    {
    	return Integer.parseInt(params.getString("id"));
    }
    public String getSeasonId()
    {
    	return params.getString("season");
    }
    public String getTitle()
    {
        return params.getString("title");
    }
    public String getPlot()
    {
        return params.getString("plot");
    }
    public String getYear()
    {
    	return params.getString("year");
    }
    public String getRuntime()
    {
    	return params.getString("runtime");
    }

    public String getCoverUrl()
    {
    	return params.getString("cover_url");
    }
    public String getThumbnailUrl()
    {
    	return params.getString("thumbnail_url");
    }
    public int getPos()
    {
        return Integer.parseInt(params.getString("pos"));
    }
    
    public String getDirector()
    {
    	return params.getString("director");
    }

    /**
     * Calls every getter, so it fails with the same exceptions as getId and getPos when id or pos
     * is missing; parid is passed through unchanged.
     */
    public EpisodeShow toEpisode(String parid)
    {
    	return new EpisodeShow(
    			getId(),
    			getSeasonId(),
    			getTitle(),
    			getYear(),
    			getRuntime(),
    			getPlot(),
    			getCoverUrl(),
    			getThumbnailUrl(),
    			getPos(),
    			getDirector(),
    			parid
    			);
    }
}

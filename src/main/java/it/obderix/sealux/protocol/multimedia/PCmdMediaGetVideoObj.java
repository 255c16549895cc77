package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.objects.av.AudioVideoGenre;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.VideoCast;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

/**
 * Holds a video object's fields parsed from a string map; formatAsProtocol emits no fields, and
 * toMovie turns it into a Movie.
 */
@SuppressLint("ParcelCreator")
public class PCmdMediaGetVideoObj extends ProtocolCommand {
    public final static String CmdCode  = "3:4";
    
    public static final int cmd_type = 3;
    private static final int subcmd_type = 4;

    /**
     * Instantiates a new p cmd media get video obj.
     */
    public PCmdMediaGetVideoObj(){}
    
    /**
     * Instantiates a new p cmd media get video obj.
     * 
     * @param extraParams the extra params
     */
    public PCmdMediaGetVideoObj(Map<String, String> extraParams){
    	// Each field is stored only when its key is present, so getters return null for absent
    	// keys.
    	if(extraParams.containsKey("gs_type"))
    		params.putString("gs_type", prepareString(extraParams.get("gs_type")));
    	if(extraParams.containsKey("title"))
    		params.putString("title", prepareString(extraParams.get("title")));
    	if(extraParams.containsKey("artist"))
			params.putString("artist", prepareString(extraParams.get("artist")));
    	if(extraParams.containsKey("pos"))
			params.putString("pos", prepareString(extraParams.get("pos")));
    	if(extraParams.containsKey("year"))
			params.putString("year", prepareString(extraParams.get("year")));

        if(extraParams.containsKey("genre")) {
            // a list of bracketed genre entries: keep the first one that parses
            String genres = extraParams.get("genre");
            if (genres.startsWith("[")){
                // Splitting on "]," strips the closing bracket from each entry except the last;
                // s+"]" puts it back, e.g. "[x],[y]" yields "[x" and then "[x]". If no entry
                // parses, genre is not stored.
                String[] splitted = genres.split("],");

                for (String s : splitted) {
                    AudioVideoGenre g = AudioVideoGenre.parse(s+"]");
                    if (g!=null) {
                        params.putString("genre", g.getName());
                        break;
                    }
                }
            } else {
                // Text not starting with "[" is taken as a single genre name.
                params.putString("genre", prepareString(extraParams.get("genre")));
            }
        }

        // An explicit director key wins; the cast list is scanned only when there is none.
        if(extraParams.containsKey("director"))
            params.putString("director", prepareString(extraParams.get("director")));
        else if(extraParams.containsKey("cast")) {
            String casts = extraParams.get("cast");
            String[] splitted = casts.split("],");

            // Each entry whose rule is "director" overwrites the previous one, so the last in the
            // list is kept; with none, no director is stored.
            for (String s: splitted) {
                VideoCast cast = VideoCast.parse(s+"]");
                if (cast!=null && cast.getRule().equals("director"))
                    params.putString("director", cast.getName());
            }
        }

        if(extraParams.containsKey("runtime")) {
            String runtime = extraParams.get("runtime");
            // Stored as given, without prepareString.
            params.putString("runtime", runtime);
        }

        if(extraParams.containsKey("plot"))
            params.putString("plot", prepareString(extraParams.get("plot")));
        if(extraParams.containsKey("url"))
            params.putString("url", prepareString(extraParams.get("url")));
        if(extraParams.containsKey("id"))
            params.putString("id", prepareString(extraParams.get("id")));

        // Both URLs default to "" and are always stored, so their getters never return null.
        // cover_url takes precedence over art.
        String cover_url = "";
        String thumbnail_url = "";
        if(extraParams.containsKey("cover_url")) {
            // With cover_url, cover and thumbnail get the same link.
            cover_url = LinkUtil.getLink(extraParams.get("cover_url"), "/covers/audio_cover.jpg");
            thumbnail_url = LinkUtil.getLink(extraParams.get("cover_url"), "/covers/audio_cover.jpg");
        } else if(extraParams.containsKey("art")) {
            // With art, the cover asks for 400x400 and the thumbnail for 100x100 through query
            // parameters.
            cover_url = LinkUtil.getLink(extraParams.get("art") + "?width=400&height=400", "/covers/audio_cover.jpg");
            thumbnail_url = LinkUtil.getLink(extraParams.get("art") + "?width=100&height=100", "/covers/audio_cover.jpg");
        }

        params.putString("cover_url", cover_url);
        params.putString("thumbnail_url", thumbnail_url);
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
     * Gets the title.
     * 
     * @return the title
     */
    public String getTitle(){
    	return params.getString("title");
    }
    
    /**
     * Gets the artist.
     * 
     * @return the artist
     */
    public String getArtist(){
    	return params.getString("artist");
    }
    
    /**
     * Gets the pos.
     * 
     * @return the pos
     */
    public String getPos(){
    	return params.getString("pos");
    }
    
    /**
     * Gets the year.
     * 
     * @return the year
     */
    public String getYear(){
    	return params.getString("year");
    }
    
    /**
     * Gets the genre.
     * 
     * @return the genre
     */
    public String getGenre(){
    	return params.getString("genre");
    }
    
    /**
     * Gets the director.
     * 
     * @return the director
     */
    public String getDirector(){
    	return params.getString("director");
    }
    
    /**
     * Gets the runtime.
     * 
     * @return the runtime
     */
    public String getRuntime(){
    	return params.getString("runtime");
    }
    
    /**
     * Gets the plot.
     * 
     * @return the plot
     */
    public String getPlot(){
    	return params.getString("plot");
    }
    
    /**
     * Gets the cover url.
     * 
     * @return the cover url
     */
    public String getCoverUrl(){
    	return params.getString("cover_url");
    }

    /**
     * Gets the thumbnail url.
     * 
     * @return the thumbnail url
     */
    public String getThumbnailUrl(){
    	return params.getString("thumbnail_url");
    }
    
    /**
     * Gets the video url.
     * 
     * @return the video url
     */
    public String getUrl(){
    	return params.getString("url");
    }
    
    /**
     * Gets the video id
     * 
     * @return the element id
     */
    public String getVideoId() {
        return params.getString("id");
    }
    
	public int getAreaId() {
		return params.getInt("areaId");
	}

    @Override
    public int getCmdType() {
        return cmd_type;
    }

    /**
     * Convert getVideoObject command into a Movie object
     * @param server the server passed on to the Movie
     * @return a Movie object
     */
    public Movie toMovie(String server) {
        // Arguments follow the Movie constructor order; artist and gs_type are not passed.
        return new Movie(getTitle(), getPos(),getYear(),getGenre(), getDirector(), getRuntime(), getPlot(), getUrl(), getVideoId(), getCoverUrl(), getThumbnailUrl(), server);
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
        return String.format("Media::GET_AUDIO_OBJ: gs_type %s", params.get("gs_type"));
    }

	@Override
	public Packer formatAsProtocolStar(Packer packer) {
		//not implemented command
		return packer;
	}
}

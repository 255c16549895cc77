/*
 * Converts a key/value map describing an audio track into a params bundle, and then into an
 * AudioObject through toAudioObject. Most fields are copied only when their key is present, but
 * the track number, title, album, track name and cover URLs are always stored, each with its own
 * fallbacks. The track number and album title depend on ArcaApp.isUsingPlexClient(), so the same
 * map gives different results in the two client modes. Neither formatter emits a payload: the text
 * form is only "!" and the MessagePack form returns the packer untouched.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.objects.av.AudioAlbumTrack;
import it.obderix.sealux.objects.av.AudioArtist;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;
import it.obderix.sealux.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaGetAudioObj extends ProtocolCommand {

    public static final String CmdCode = "3:3";
    public static final int cmd_type = 3;
    private static final int subcmd_type = 3;

    public PCmdMediaGetAudioObj(){}
    /**
     * @param vars
     */
    public PCmdMediaGetAudioObj(Map<String, String> vars) {
    	
    	
        if (vars.containsKey("ga_type"))
        	params.putString("ga_type", prepareString(vars.get("ga_type")));
        
        if (vars.containsKey("pos"))
        	params.putString("pos", prepareString(vars.get("pos")));

        if (vars.containsKey("artist"))
        {
            // When the artist string parses as an AudioArtist, only its name is kept; otherwise
            // the raw prepared string is stored.
            AudioArtist artist = AudioArtist.parse(vars.get("artist"));
            if (artist == null)
                params.putString("artist", prepareString(vars.get("artist")));
            else
                params.putString("artist", artist.getName());
        }

        if (vars.containsKey("year"))
            params.putString("year", prepareString(vars.get("year")));
        
        if (vars.containsKey("genre"))
            params.putString("genre", prepareString(vars.get("genre")));

        AudioAlbumTrack album = null;
        // The album entry is parsed once here and reused for the track number fallback and, under
        // Plex, for the album title.
        if (vars.containsKey("album"))
        	if (vars.containsKey("album"))
        		album = AudioAlbumTrack.parse(vars.get("album"));
        
        
        int trackno=0;
        try {
        	
        	// An explicit track_no wins. Otherwise the album's track number is used: as is under
        	// Plex, plus one otherwise, so an album track of "4" gives 4 or 5. Any failure in
        	// either parse is swallowed and leaves the number at 0.
        	if (vars.containsKey("track_no"))
        		trackno = Integer.parseInt(prepareString(vars.get("track_no")));
        	else if (album!=null)
        	{
            	if (ArcaApp.isUsingPlexClient())
            	{
            		trackno = Integer.parseInt(prepareString(album.getTrackNo()));
            	}
            	else
            	{
           			trackno = Integer.parseInt(prepareString(album.getTrackNo())) + 1;
            	}
        		
        	}
        } catch (Throwable e)
        {
        }
        
        // track_no is always stored as an int, so getTrack_no returns 0 when no number could be
        // found.
        params.putInt("track_no", trackno);
        if (vars.containsKey("title")) {
            params.putString("title", prepareString(vars.get("title")));
        }
        else {
            params.putString("title", "");
        }
        
        String albumTitle = "";
        
        // Under Plex, the album title comes from the parsed album, or stays empty when there is no
        // album or reading it fails. Otherwise the track's own title field is used as the album
        // title.
        if (ArcaApp.isUsingPlexClient())
        {
        	try
        	{
        		if (album!=null)
        		{
        			albumTitle = album.getAlbumName();
        		}
        	}
        	catch (Throwable e)
        	{
        	}
        		
        }
        else
        {
        	albumTitle = prepareString(vars.get("title"));
        }
        
        params.putString("album", albumTitle);
        
        // Track name falls back to the title and then to an empty string.
        if (vars.containsKey("track_name")) {
            params.putString("track_name", prepareString(vars.get("track_name")));
        }
        else if (vars.containsKey("title")){
        	params.putString("track_name", prepareString(vars.get("title")));
        }
        else {
        	params.putString("track_name", "");
        }

        if (vars.containsKey("track_artist"))
            params.putString("track_artist", prepareString(vars.get("track_artist")));
        
        if (vars.containsKey("track_ext"))
            params.putString("track_ext", prepareString(vars.get("track_ext")));
        
        if (vars.containsKey("track_length"))
            params.putString("track_length", prepareString(vars.get("track_length")));
        else if (vars.containsKey("duration"))
        {
        	// Duration is read as milliseconds and turned into whole seconds before formatting, so
        	// "215000" becomes 215 seconds for TimeUtils.seconds2Time. This parse is not guarded,
        	// so a non-numeric duration throws NumberFormatException out of the constructor.
        	String trackTime = TimeUtils.seconds2Time(TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(prepareString(vars.get("duration")))));
            params.putString("track_length", trackTime);
        	
        }
        
        if (vars.containsKey("id3_composer"))
            params.putString("id3_composer", prepareString(vars.get("id3_composer")));
        // The local url only holds the cover_url value for the extension check below; the track's
        // "url" entry is stored separately.
        String url = "";
        if (vars.containsKey("url"))
            params.putString("url", prepareString(vars.get("url")));

        if (vars.containsKey("id"))
            params.putString("id", prepareString(vars.get("id")));
        
        String cover_url="", thumbnail_url="";
        if (vars.containsKey("cover_url"))
        {
        	url = vars.get("cover_url");
            // This extension check is case-sensitive, so ".JPG" fails it and both URLs stay empty;
            // art is consulted only when cover_url is absent.
            if (url.contains(".png") || url.contains(".jpg"))
            {
            	cover_url = LinkUtil.getLink(vars.get("cover_url"), "/covers/audio_cover.jpg");
            	thumbnail_url = LinkUtil.getLink(vars.get("cover_url"), "/covers/audio_cover.jpg");
            }
        } else if (vars.containsKey("art"))
        {
            // The art path is requested at 400x400 for the cover and 100x100 for the thumbnail.
            cover_url = LinkUtil.getLink(vars.get("art")+"?width=400&height=400", "/covers/audio_cover.jpg");
            thumbnail_url = LinkUtil.getLink(vars.get("art")+"?width=100&height=100", "/covers/audio_cover.jpg");
        }
        params.putString("cover_url", cover_url);
        params.putString("thumbnail_url", thumbnail_url);
        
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
        return String.format("Media::GET_AUDIO_OBJ: gs_type %s", this.params.get("ga_type"));
    }

    public String getGaType(){
    	return params.getString("ga_type");
    }
    
    public String getPos(){
    	return params.getString("pos");
    }

    public String getTitle(){
    	return params.getString("title");
    }
    
    public String getArtist(){
    	return params.getString("artist");
    }
    
    public String getYear(){
    	return params.getString("year");
    }
    
    public String getGenre(){
    	return params.getString("genre");
    }
    
    public String getCoverUrl(){
    	return params.getString("cover_url");
    }
    
    public int getTrack_no(){
    	return params.getInt("track_no");
    }
    
    public String getTrack_name(){
    	return params.getString("track_name");
    }
    
    public String getTrack_artist(){
    	return params.getString("track_artist");
    }
    
    public String getTrack_ext(){
    	return params.getString("track_ext");
    }
    
    public String getTrack_length(){
    	return params.getString("track_length");
    }
    
    public String getId3_composer(){
    	return params.getString("id3_composer");
    }
    
    public String getUrl(){
    	return params.getString("url");
    }

    public String getAudioId(){
    	return params.getString("id");
    }
    
    
    public String getAlbum(){
    	return params.getString("album");
    }
    
    public int getAreaId(){
    	return params.getInt("areaId");
    }

	@Override
	public int getCmdType() {
		return cmd_type;
	}
	
	/**
	 * Passes each getter in the order the AudioObject constructor takes them, with baseLink last;
	 * absent string fields arrive as null.
	 */
	public AudioObject toAudioObject(String baseLink){
		return new AudioObject(
				this.getGaType(),
				this.getTitle(),
				this.getAlbum(),
				this.getPos(),
				this.getArtist(),
				this.getYear(),
				this.getGenre(),
				this.getCoverUrl(),
				this.getTrack_no(),
				this.getTrack_name(),
				this.getTrack_artist(),
				this.getTrack_ext(),
				this.getTrack_length(),
				this.getId3_composer(),
				this.getUrl(),
				this.getAudioId(),
				baseLink
		);
	}
};

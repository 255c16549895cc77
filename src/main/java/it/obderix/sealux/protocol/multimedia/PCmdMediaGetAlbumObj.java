/*
 * Converts a key/value map describing an album into a params bundle that is read through string
 * getters. Artist, year, id and the cover URLs each have their own fallback rules, and the
 * remaining fields are copied after prepareString. Neither formatter emits a payload: the text
 * form is only "!" and the MessagePack form returns the packer untouched.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.objects.av.AudioArtist;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaGetAlbumObj extends ProtocolCommand {

    public static final String CmdCode = "3:6";
    public static final int cmd_type = 3;
    private static final int subcmd_type = 6;

    public PCmdMediaGetAlbumObj(){}
    
    /**
     * @param vars
     */
    public PCmdMediaGetAlbumObj(Map<String, String> vars) {
        super(vars);
        params.putString("ga_type", prepareString(vars.get("ga_type")));
        params.putString("title", prepareString(vars.get("title")));
        params.putString("pos", prepareString(vars.get("pos")));
        
        // When the artist string parses as an AudioArtist, only its name is kept; otherwise the
        // raw prepared string is stored.
        AudioArtist artist = AudioArtist.parse(vars.get("artist"));
        if (artist == null)
            params.putString("artist", prepareString(vars.get("artist")));
        else
            params.putString("artist", artist.getName());

        // A year that contains the text "null" anywhere is left out, so getYear then returns null.
        if (vars.containsKey("year") && !vars.get("year").contains("null"))
            params.putString("year", prepareString(vars.get("year")));
        
        params.putString("genre", prepareString(vars.get("genre")));
        // Without an id, the title becomes the key, so getKey and getAudioId return the title.
        if (vars.containsKey("id"))
            params.putString("id", prepareString(vars.get("id")));
        else
        	params.putString("id", prepareString(vars.get("title")));

        String cover_url="", thumbnail_url="";
        // A cover_url is used only if it contains ".png" or ".jpg" in any letter case. When it
        // does not, both URLs stay empty even if art is present, because art is checked only when
        // cover_url is absent.
        if (vars.containsKey("cover_url"))
        {
            if (vars.get("cover_url").toLowerCase().contains(".png") || vars.get("cover_url").toLowerCase().contains(".jpg"))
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
        return String.format("Media::GET_ALBOM_OBJ: gs_type %s", this.params.get("ga_type"));
    }

    /**
     * getKey and getAudioId both read the same "id" entry.
     */
    public String getKey(){
    	return params.getString("id");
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
    
    public String getThumbnailUrl(){
    	return params.getString("thumbnail_url");
    }
    
    public String getTrack_no(){
    	return params.getString("track_no");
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
    
    public int getAreaId(){
    	return params.getInt("areaId");
    }

	@Override
	public int getCmdType() {
		return PCmdMediaGetAlbumObj.cmd_type;
	}
   
}

/*
 * Builds a show record from a map of string fields sent by the media server. It normalizes genre,
 * director and artwork, stores everything in the inherited params bundle and exposes each value
 * through a getter, and toShow gathers them into a Show. Neither outgoing format carries a
 * payload: the text form is just "!" and the packer comes back unchanged.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.objects.av.AudioVideoGenre;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.objects.av.VideoCast;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaShowObj extends ProtocolCommand {

	public final static String CmdCode = "3:11";
	
	public final static int cmd_type = 3;
	private final static int subcmd_type = 11;
	
	public PCmdMediaShowObj() {
		super();
	}
	
	public PCmdMediaShowObj(Map<String, String> jsonMap) {
		super();
		if (jsonMap.containsKey("title"))
			params.putString("title", prepareString (jsonMap.get("title")));
		if (jsonMap.containsKey("artist"))
			params.putString ("artist", prepareString (jsonMap.get("artist")));
		if (jsonMap.containsKey("pos"))
			params.putString("pos", prepareString (jsonMap.get("pos")));
		if (jsonMap.containsKey("year"))
			params.putString ("year", prepareString (jsonMap.get("year")));
		// A genre that starts with "[" is treated as a list and split on "],". The split removes
		// each closing bracket, so one is appended back; for example, "[x],[y]" gives "[x]" as its
		// first element. The first element that AudioVideoGenre.parse accepts supplies the name.
		// If no element parses, genre stays unset. Any other genre value is stored after
		// prepareString.
		if (jsonMap.containsKey("genre"))
		{
			String tmpGenre = jsonMap.get("genre");
			if (tmpGenre.startsWith("["))
			{
				String [] elements = tmpGenre.split("],");
				for (String element : elements)
				{
					AudioVideoGenre avGenre = AudioVideoGenre.parse(element+"]");
					if (avGenre!=null)
					{
						params.putString("genre", avGenre.getName());
						break;
					}	
				}
			}
			else
				params.putString("genre", prepareString (jsonMap.get("genre")));
		}
		// An explicit director key wins. Otherwise each cast entry is parsed, and every entry
		// whose rule is "director" overwrites the key, so the last such entry is kept.
		if (jsonMap.containsKey("director"))
			params.putString ("director", prepareString (jsonMap.get("director")));
		else if (jsonMap.containsKey("cast"))
		{
			String [] elements = jsonMap.get("cast").split("],");
			for (String element : elements)
			{
				VideoCast avCast= VideoCast.parse(element+"]");
				if (avCast!=null && avCast.getRule().equals("director"))
					params.putString ("director", avCast.getName());
			}
		}
		// Runtime is stored as received, without prepareString.
		if (jsonMap.containsKey("runtime")){
			String runtime=jsonMap.get("runtime");
			params.putString("runtime", runtime);
		}
		if (jsonMap.containsKey("plot"))
			params.putString("plot", prepareString (jsonMap.get("plot")));
		if (jsonMap.containsKey("url"))
			params.putString("url", prepareString (jsonMap.get("url")));
		if (jsonMap.containsKey("id"))
			params.putString("id", prepareString (jsonMap.get("id")));			
		
		String cover_url;
		String thumbnail_url;
		// A cover_url is used unchanged for both the cover and the thumbnail. Failing that, art
		// gets size queries of 400 and 100. With neither, both keys hold empty strings.
		if (jsonMap.containsKey("cover_url"))
		{
			cover_url = LinkUtil.getLink (jsonMap.get("cover_url"), "/covers/audio_cover.jpg");
			thumbnail_url = LinkUtil.getLink (jsonMap.get("cover_url"), "/covers/audio_cover.jpg");
		}
		else if (jsonMap.containsKey("art"))
		{
			cover_url = LinkUtil.getLink (jsonMap.get("art")+"?width=400&height=400", "/covers/audio_cover.jpg");
			thumbnail_url = LinkUtil.getLink (jsonMap.get("art")+"?width=100&height=100", "/covers/audio_cover.jpg");
		}
		else
		{
			cover_url = "";
			thumbnail_url = "";
		}
		params.putString("cover_url", cover_url);
		params.putString("thumbnail_url", thumbnail_url);
	}

	@Override
	public int getCmdType() {
		return cmd_type;
	}

	@Override
	public String formatAsProtocol() {
		String cmd = "";
		cmd += "!";
		return cmd;
	}
	
	@Override
	public Packer formatAsProtocolStar(Packer packer) {
		return packer;
	}

	@Override
	public String toString() {
		return String.format("Media::GET_AUDIO_OBJ: gs_type %s", 
				params.get("gs_type"));
	}
	
	public String getGsType() {
		return params.getString("gs_type");
	}
	
	public String getTitle() {
		return params.getString("title");
	}
	
	public String getArtist() {
		return params.getString("artist");
	}	
	
	public String getPos() {
		return params.getString("pos");
	}
	
	public String getYear() {
		return params.getString("year");
	}	
	
	public String getGenre() {
		return params.getString("genre");
	}

	public String getDirector() {
		return params.getString("director");
	}

	public String getRuntime() {
		return params.getString("runtime");
	}

	public String getPlot() {
		return params.getString("plot");
	}

	public String getCoverUrl() {
		return params.getString("cover_url");
	}

	public String getThumbnailUrl() {
		return params.getString("thumbnail_url");
	}
	
	public String getUrl() {
		return params.getString("url");
	}
	
	public String getVideoId() {
		return params.getString("id");
	}	
	
	/**
	 * The map constructor never sets areaId, so unless it is put into params elsewhere,
	 * Bundle.getInt returns 0.
	 */
	public int getAreaId (){
		return params.getInt("areaId");
	}	
	
	/**
	 * The arguments must follow the Show constructor's order; getArtist's value is not passed.
	 */
	public Show toShow() {
		return new Show(getTitle(), getPos(), getYear(), getGenre(),
				getDirector(), getRuntime(), getPlot(), getUrl(), getVideoId(), getCoverUrl(), getThumbnailUrl());
	}
}

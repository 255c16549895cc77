/*
 * Builds a season record from a map of string fields sent by the media server, stores each field
 * in the inherited params bundle under a fixed key, and exposes the values through getters.
 * toSeason gathers them into a SeasonShow. Neither outgoing format carries a payload: the text
 * form is just "!" and the packer comes back unchanged.
 */
package it.obderix.sealux.protocol.multimedia;

import android.annotation.SuppressLint;

import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.utils.LinkUtil;

import java.util.Map;

import org.msgpack.packer.Packer;

@SuppressLint("ParcelCreator")
public class PCmdMediaSeasonObj extends ProtocolCommand {

	/**
	 * The code joins cmd_type and subcmd_type with a colon.
	 */
	public final static String CmdCode = "3:12";
	
	public final static int cmd_type = 3;
	private final static int subcmd_type = 12;
	
	public PCmdMediaSeasonObj() {
		super();
	}
	
	public PCmdMediaSeasonObj(Map<String, String> jsonMap) {
		super();
		// Each key is copied only when it is present, so for an absent field the getter returns
		// null rather than an empty string.
		if (jsonMap.containsKey("id"))
			params.putString("id", prepareString (jsonMap.get("id")));
		if (jsonMap.containsKey("index"))
			params.putString ("index", prepareString (jsonMap.get("index")));
		if (jsonMap.containsKey("show"))
			params.putString("show", prepareString (jsonMap.get("show")));
		if (jsonMap.containsKey("title"))
			params.putString ("title", prepareString (jsonMap.get("title")));
		if (jsonMap.containsKey("plot"))
			params.putString ("plot", prepareString (jsonMap.get("plot")));
		if (jsonMap.containsKey("year"))
			params.putString("year", prepareString (jsonMap.get("year")));
		// Runtime is stored exactly as received. Unlike the other fields, it does not go through
		// prepareString.
		if (jsonMap.containsKey("runtime")){
			String runtime=jsonMap.get("runtime");
			params.putString("runtime", runtime);
		}
		if (jsonMap.containsKey("episodes"))
			params.putString("episodes", prepareString (jsonMap.get("episodes")));
		
		String cover_url;
		String thumbnail_url;
		// With art "/a/7", the cover link is built from "/a/7?width=400&height=400" and the
		// thumbnail from "/a/7?width=100&height=100", both with the same fallback path. Without
		// art, both keys are still written, as empty strings.
		if (jsonMap.containsKey("art"))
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
		return String.format("Media::GetSeasonObj: %s %s %s", params.getString("id"), getSeasonNum(), getTitle());
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when id is missing or not numeric. toSeason
	 * calls this method, so it fails the same way.
	 */
	@Override
	public int getId() {
		return Integer.parseInt(params.getString("id"));
	}
	
	public String getSeasonNum() {
		return params.getString("index");
	}	
	
	public String getShowId() {
		return params.getString("show");
	}	
	
	public String getTitle() {
		return params.getString("title");
	}
	
	public String getPlot() {
		return params.getString("plot");
	}
	
	public String getYear() {
		return params.getString("year");
	}	

	public String getRuntime() {
		return params.getString("runtime");
	}	
	
	public String getCoverUrl() {
		return params.getString("cover_url");
	}
	
	public String getThumbnailUrl() {
		return params.getString("thumbnail_url");
	}	

	public String getEpisodes() {
		return params.getString("episodes");
	}	
	
	/**
	 * The arguments must follow the SeasonShow constructor's order, and the season number comes
	 * first.
	 */
	public SeasonShow toSeason() {
		return new SeasonShow(getSeasonNum(), getTitle(), getYear(), getRuntime(), 
				getPlot(), getId(), getCoverUrl(), getThumbnailUrl(), getShowId(), getEpisodes());
	}
}

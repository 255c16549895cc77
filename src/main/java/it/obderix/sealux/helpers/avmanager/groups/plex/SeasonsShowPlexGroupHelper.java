/*
 * Counts and pages seasons, ordered by index, with a filter on season ID and show ID. setQuery
 * rebuilds mFilter, and the size and query commands both read it. getSeason looks a season up
 * among the loaded objects, while the episode lookups return null. clear resets the filter and
 * empties the movie cache.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.util.LruCache;

import it.obderix.sealux.helpers.avmanager.AVShowGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeasonsShowPlexGroupHelper extends AVShowGroupHelper {
    private static Logger Log = LoggerFactory.getLogger(SeasonsShowPlexGroupHelper.class.getSimpleName());

    private String mFilter;

    private static final int cacheSize = 10;
    private LruCache<String, Movie> mMovieCache = new LruCache<String, Movie>(cacheSize);

    private static void DEBUG(String str){ Log.debug(str); }
    private static void ERROR(String str){ Log.error(str); }
    private static void ERROR(String str, Throwable e) { Log.error(str,e); }

    public SeasonsShowPlexGroupHelper() {
        super(11,true);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        // Uses the same filter and language as the browse, so the count matches the pages that are
        // requested.
        ProtocolCommand pcmd = new PCmdMediaCount("season", mFilter, lang, getCurrentUser());
        return pcmd;
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int start, int count) {
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        // Seasons come back ordered by "index", in the window of count items from offset start.
        PCmdMediaBrowse pcmd = new PCmdMediaBrowse("season", mFilter, lang, "index", start, count,  getCurrentUser());
        return pcmd;
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {

        return super.handleResponse(cmd);
    }


    @Override
    public void setQuery(String season, String season2, String season3, String filter ) {

        mFilter = "";
        // Only the first argument (season ID) and the last (show ID) are used. The season may be
        // null, but filter must not be, since isEmpty is called on it.
        if (season != null && !season.isEmpty() && (!season.equals("*"))) {
            mFilter = andClause(mFilter, String.format("id == %s", season));
        }

        if (!filter.isEmpty() && (!filter.equals("*"))) {
            // For example, setQuery("12", "*", "*", "5") yields andClause(andClause("", "id ==
            // 12"), "show.id == 5").
            mFilter = andClause(mFilter, String.format("show.id == %s", filter));
        }
    }
    @Override
    public void setQuery(String season, String season2, String season3) {

        // Passing "*" as the show filter leaves only the season ID clause.
        setQuery(season, season2, season3, "*");

    }
    @Override
    public void setQuery(String query){
        // The single argument is treated as a season ID.
        setQuery(query,"*","*");
    }

    @Override
    public void clear() {
        super.clear();
        mFilter = "";
        mMovieCache.evictAll();
    }

    @Override
    public SeasonShow getSeason(String seasonID) {
        if (seasonID == null) return null;

        // Linear scan of loaded seasons by ID; not-yet-loaded seasons return null. The raw cast
        // relies on every element being a SeasonShow.
        for (SeasonShow m : (HashSet<SeasonShow>) (HashSet) mDataObjs) {
            if (m.getId().equals(seasonID)) return m;
        }
        return null;
    }

    @Override
    public EpisodeShow getEpisode(String episodeID) {
        // Episode lookups always return null for this group.
        return null;
    }

    @Override
    public EpisodeShow getCurrentPlayingEpisode(String episodeID) {
        return null;
    }

    @Override
    public void requestPlayingMovie(String movieid) {
    }

    @Override
    public void requestSong(String songID) {
    }




}

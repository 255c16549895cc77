/*
 * Counts and pages movies using a filter string, and fetches the movie now playing into a small
 * cache. setQuery rebuilds mFilter, and prepareSizeCmd and prepareQueryCmd both read it, so a
 * query only takes effect when set before those commands are built. requestPlayingMovie runs two
 * requests in turn: an ID translation, then a browse by the translated ID in the returned locale.
 * Its result is stored in mMovieCache under the caller's movie ID and announced with an
 * AvObjectUpdate event. getCurrentPlayingMovie reads that cache and nothing else, and clear
 * empties both the filter and the cache.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.LruCache;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.helpers.avmanager.AVVideoGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaTranslateID;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieVideoPlexGroupHelper extends AVVideoGroupHelper {
    private static Logger Log = LoggerFactory.getLogger(MovieVideoPlexGroupHelper.class.getSimpleName());

    private String mFilter;

    private static final int cacheSize = 10;
    /**
     * LruCache counts entries by default, so this holds the last 10 fetched movies, keyed by the
     * movie ID passed to requestPlayingMovie.
     */
    private LruCache<String, Movie> mMovieCache = new LruCache<String, Movie>(cacheSize);

    private static void DEBUG(String str){ Log.debug(str); }
    private static void ERROR(String str){ Log.error(str); }
    private static void ERROR(String str, Throwable e) { Log.error(str,e); }

    public MovieVideoPlexGroupHelper() {
        super(7,true);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        // Uses the same filter and language as the browse command, so the reported total matches
        // the pages that are later requested.
        ProtocolCommand pcmd = new PCmdMediaCount("movie", mFilter, lang, getCurrentUser());
        return pcmd;
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int start, int count) {
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        // Results are ordered by title and cut to the window of count items from offset start.
        PCmdMediaBrowse pcmd = new PCmdMediaBrowse("movie", mFilter, lang, "title", start, count,  getCurrentUser());
        return pcmd;
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {

        return super.handleResponse(cmd);
    }


    @Override
    public void setQuery(String filterTitle, String filterYear, String filterGenre, String movieID ) {
        // An empty title resets the filter to ""; otherwise it starts with a title match clause.
        // Title has no "*" check, so "*" is matched as text. A null argument throws, because
        // isEmpty is called on it.
        mFilter = filterTitle.isEmpty()?"" : "title ~ '%%" + prepareC3(filterTitle) + "%%'";

        if (!filterYear.isEmpty() && (!filterYear.equals("*"))) {
            // Each later clause goes through andClause. For example, setQuery("", "1999", "*", "")
            // yields andClause("", "year == 1999"), and the "*" genre and empty ID add nothing.
            mFilter = andClause(mFilter, String.format("year == %s", filterYear));
        }

        if (!filterGenre.isEmpty() && (!filterGenre.equals("*"))) {
            mFilter = andClause(mFilter, String.format("genre.id == %s", filterGenre));
        }

        if (!movieID.isEmpty() && (!movieID.equals("*"))) {
            // Narrows the result to a single movie ID on top of any title, year or genre clauses.
            mFilter = andClause(mFilter, String.format("id == %s", movieID));
        }
    }

    @Override
    public void setQuery(String filterTitle, String filterYear, String filterGenre) {
        // Same steps as the four-argument form but without the ID clause.
        mFilter = filterTitle.isEmpty()?"" : "title ~ '%%" + prepareC3(filterTitle) + "%%'";

        if (!filterYear.isEmpty() && (!filterYear.equals("*"))) {
            mFilter = andClause(mFilter, String.format("year == %s", filterYear));
        }

        if (!filterGenre.isEmpty() && (!filterGenre.equals("*"))) {
            mFilter = andClause(mFilter, String.format("genre.id == %s", filterGenre));
        }
    }

    @Override
    public void setQuery(String filter){
        // Wildcards for year and genre leave only the title clause in effect.
        setQuery(filter, "*", "*" );
    }


    @Override
    public Movie getMovie(String movieID) {
        if (movieID == null) return null;

        // Linear scan over the objects loaded so far; a movie not yet paged in returns null. The
        // raw cast relies on every element of mDataObjs being a Movie, or iteration throws
        // ClassCastException.
        for (Movie m : (HashSet<Movie>) (HashSet) mDataObjs) {
            if (m.getId().equals(movieID)) return m;
        }
        return null;
    }

    @Override
    public Movie getCurrentPlayingMovie(String lastPlayedMovieID) {
        if (lastPlayedMovieID == null) return null;
        // Reads the cache only and sends nothing; this is null until requestPlayingMovie's reply
        // has been stored, or after clear or eviction.
        Movie lastPlayedMovie = mMovieCache.get(lastPlayedMovieID);
        return lastPlayedMovie;
    }

    @Override
    public void requestPlayingMovie(String movieid) {
        Movie curMovie = getCurrentPlayingMovie(movieid);
        if (curMovie != null && curMovie.getLocale().equals(LocaleManager.getMultimediaSelectedLanguage())){
            // Cached movie already matches the selected language
            return;
        }
        // First step: ask the server to translate the ID; its reply supplies the ID and locale
        // used for the browse.
        PCmdMediaTranslateID pcmd = new PCmdMediaTranslateID(movieid, "movie");
        // new Handler() binds to the calling thread's Looper, so both callbacks run on that
        // thread, and the caller must have a Looper.
        ProtocolService.sendCommand(new ResultReceiver(new Handler()){
            @Override
            protected void  	onReceiveResult(int resultCode, Bundle resultData) {
                // Replies arrive as a parcelable list under "commands"; a missing list is only
                // logged and ends the exchange.
                ArrayList<ProtocolCommand>	cmds = resultData.getParcelableArrayList("commands");
                if (cmds == null){
                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("onReceiveResult(): empty commands");
                }else {
                    for (ProtocolCommand cmd : cmds) {
                        if (cmd instanceof PCmdMediaTranslateID) {
                            PCmdMediaTranslateID answerTranslateId = (PCmdMediaTranslateID) cmd;
                            // locale is final so the inner receiver can use it when building the
                            // Movie.
                            final String locale = answerTranslateId.getLocale();
                            String mediaId = answerTranslateId.getID();
                            // Second step: browse movies matching exactly the translated ID, in
                            // the locale the server returned rather than the selected one.
                            PCmdMediaBrowse browsePCmdMedia = new PCmdMediaBrowse("movie",String.format("id == %s", mediaId),locale, getCurrentUser());
                            ProtocolService.sendCommand(new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    ArrayList<ProtocolCommand> cmds = resultData.getParcelableArrayList("commands");
                                    if (cmds == null) {
                                        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("onReceiveResult(): empty commands");
                                    } else {
                                        for (ProtocolCommand cmd1 : cmds) {
                                            if (cmd1 instanceof PCmdMediaGetVideoObj) {
                                                if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGetVideoObj : " + cmd1.toString());
                                                PCmdMediaGetVideoObj answerObj = (PCmdMediaGetVideoObj) cmd1;
                                                Movie m = answerObj.toMovie(locale);
                                                // Stored under the original movieid, not mediaId, so
                                                // getCurrentPlayingMovie(movieid) and the locale
                                                // check above find it.
                                                mMovieCache.put(movieid, m);
                                                // Posted after the cache write, so listeners that
                                                // re-read the playing movie see the new entry.
                                                EventBus.getDefault().post(new AvObjectUpdate());
                                            }
                                        }
                                    }
                                }
                            }, browsePCmdMedia);
                        }

                    }
                }
            }
        }, pcmd);
    }

    @Override
    public void requestSong(String songID) {
    }

    @Override
    public void clear() {
        super.clear();
        mFilter = "";
        // Dropping cached movies means the next requestPlayingMovie always goes to the server.
        mMovieCache.evictAll();
    }
}

/*
 * Builds the filter for browsing entities of kind "show", sorted by title, and hands count and
 * paged browse commands to the AVGroupHandler base. The setQuery overloads combine a title search
 * with optional year, genre and id conditions. getShow looks up a show by id in the data already
 * loaded into mDataObjs. clear resets the base state, empties the filter and evicts mMovieCache.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.util.LruCache;

import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieShowPlexGroupHelper extends AVGroupHandler {

    /****************************************
     * CONSTRUCTORS
     ***************************************/
    public MovieShowPlexGroupHelper(){
        super(10,true);
    }


    /****************************************
     * PRIVATE CONSTANTS
     ***************************************/
    private static final int cacheSize = 10;


    /****************************************
     * PRIVATE CONSTANTS, VARIABLES
     ***************************************/
    private static Logger Log = LoggerFactory.getLogger(MovieShowPlexGroupHelper.class.getSimpleName());
    private static void DEBUG(String text){
        Log.debug(text);
    }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Null until the first setQuery or clear call; an empty string means no condition.
     */
    private String mFilter;

    private LruCache<String, Movie> mMovieCache = new LruCache<>(cacheSize);


    /****************************************
     * OVERRIDDEN METHODS
     ***************************************/
    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("show", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), this.getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int offset, int limit) {
        // Pages are sorted by "title"; offset and limit come from the caller.
        return new PCmdMediaBrowse("show", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), "title", offset, limit, this.getCurrentUser());
    }
    @Override
    protected boolean handleResponse(ProtocolCommand cmd){
        return super.handleResponse(cmd);
    }

    @Override
    public void setQuery(String showNameValue, String yearValue, String genreIdValue, String idValue) {
        // All arguments must be non-null. Both "" and "*" mean no constraint for year, genre and
        // id. For ("", "2010", "*", "") the filter starts empty, and only "year == 2010" is joined
        // to it by andClause.
        this.mFilter = (showNameValue.isEmpty()) ? "" : "title ~ '%%" + prepareC3(showNameValue) + "%%'";
        if (    !yearValue.isEmpty()
                &&  !yearValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("year == %s", yearValue));
        }
        if (    !genreIdValue.isEmpty()
                &&  !genreIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("genre.id == %s", genreIdValue));
        }
        if (    !idValue.isEmpty()
                &&  !idValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("id == %s", idValue));
        }
    }

    @Override
    public void setQuery(String showNameValue, String yearValue, String genreIdValue) {
        // Same as the four-argument form, without the id condition.
        this.mFilter = (showNameValue.isEmpty()) ? "" : "title ~ '%%" + prepareC3(showNameValue) + "%%'";
        if (    !yearValue.isEmpty()
                &&  !yearValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("year == %s", yearValue));
        }
        if (    !genreIdValue.isEmpty()
                &&  !genreIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("genre.id == %s", genreIdValue));
        }
    }

    @Override
    public void setQuery(String text) {
        // The "*" wildcards make this a title-only search; empty text gives an empty filter.
        this.setQuery(text, "*", "*");
    }

    @Override
    public void requestPlayingMovie(String id) {
        // do nothing
    }

    @Override
    public void requestSong(String id) {
        // do nothing
    }

    @Override
    public void clear() {
        super.clear();
        this.mFilter = "";
        this.mMovieCache.evictAll();
    }

    public Show getShow(String showID){
        if( showID == null)
            return null;

        // Linear scan of the current data. The raw cast assumes mDataObjs is a HashSet of Show,
        // and every element needs a non-null id; null is returned when no id matches.
        for (Show show : (HashSet<Show>) (HashSet) mDataObjs) {
            if (show.getId().equals(showID))
                return show;
        }

        return null;
    }
}

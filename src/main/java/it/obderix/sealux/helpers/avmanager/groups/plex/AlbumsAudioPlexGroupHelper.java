/*
 * Builds the filter for album browsing and turns it into count and paged browse commands that the
 * AVGroupHandler base sends and handles. The setQuery overloads write mFilter from a title search
 * plus optional genre, artist and album id conditions. prepareSizeCmd and prepareQueryCmd read
 * mFilter later, together with the selected multimedia language and the current user, so a
 * setQuery call must come before either command is built. clear resets the base state and empties
 * the filter.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumsAudioPlexGroupHelper extends AVGroupHandler {


    /****************************************
     * CONSTRUCTORS
     ***************************************/
    public AlbumsAudioPlexGroupHelper() {
        super(3, true);
    }


    /****************************************
     * PRIVATE CONSTANTS, VARIABLES
     ***************************************/
    private static Logger Log = LoggerFactory.getLogger(AlbumsAudioPlexGroupHelper.class.getSimpleName());
    private static void DEBUG(String text){
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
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

    /****************************************
     * OVERRIDDEN METHODS
     ***************************************/
    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("album", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), this.getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int offset, int limit) {
        // Pages are sorted by "title"; offset and limit come from the caller.
        return new PCmdMediaBrowse("album", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(),
                "title", offset, limit, this.getCurrentUser());
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {
        return super.handleResponse(cmd);
    }

    @Override
    public void setQuery(String albumNameValue, String artistIdValue, String genreIdValue, String albumIdValue) {
        // Every argument must be non-null, since each one is checked with isEmpty. An empty name
        // leaves the filter empty, so the later clauses start from nothing. Otherwise the name
        // goes through prepareC3 and becomes a title ~ condition.
        this.mFilter = (albumNameValue.isEmpty()) ? "" : "title ~ '%%" + prepareC3(albumNameValue) + "%%'";
        // Both "" and "*" mean no constraint for an id, so only a concrete id adds a clause; for
        // example ("", "5", "*", "") joins only "artist.id == 5" onto the empty filter.
        if (    !genreIdValue.isEmpty()
                &&  !genreIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("genre.id == %s", genreIdValue));
        }
        if (    !artistIdValue.isEmpty()
                &&  !artistIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("artist.id == %s", artistIdValue));
        }
        if (    !albumIdValue.isEmpty()
                &&  !albumIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("id == %s", albumIdValue));
        }
    }

    @Override
    public void setQuery(String albumNameValue, String artistIdValue, String genreIdValue) {
        // Same as the four-argument form, without the album id condition.
        this.mFilter = (albumNameValue.isEmpty()) ? "" : "title ~ '%%" + prepareC3(albumNameValue) + "%%'";
        if (    !genreIdValue.isEmpty()
                &&  !genreIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("genre.id == %s", genreIdValue));
        }
        if (    !artistIdValue.isEmpty()
                &&  !artistIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("artist.id == %s", artistIdValue));
        }
    }

    @Override
    public void setQuery(String text) {
        // The "*" wildcards make this a title-only search.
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
    }
}

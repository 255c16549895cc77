/*
 * Builds the filter for browsing artists by name and hands count and paged browse commands, sorted
 * by "name", to the AVGroupHandler base. Every setQuery overload reduces to the single-text form,
 * so the artist, genre and album id arguments are ignored. clear resets the base and then empties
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

public class ArtistsAudioPlexGroupHelper extends AVGroupHandler {


    /****************************************
     * CONSTRUCTORS
     ***************************************/
    public ArtistsAudioPlexGroupHelper() {
        super(2, true);
    }


    /****************************************
     * PRIVATE CONSTANTS, VARIABLES
     ***************************************/
    private static Logger Log = LoggerFactory.getLogger(ArtistsAudioPlexGroupHelper.class.getSimpleName());
    private static void DEBUG(String text){
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
            Log.debug(text);
    }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Null until setQuery or clear runs; an empty string means every artist matches.
     */
    private String mFilter;

    /****************************************
     * OVERRIDDEN METHODS
     ***************************************/
    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("artist", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), this.getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int offset, int limit) {
        return new PCmdMediaBrowse("artist", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(),
                "name", offset, limit, this.getCurrentUser());
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {
        return super.handleResponse(cmd);
    }

    @Override
    public void setQuery(String artistNameValue, String artistIdValue, String genreIdValue, String albumIdValue) {
        // Only the name is used; the id arguments have no effect on this group.
        this.setQuery(artistNameValue);
    }

    @Override
    public void setQuery(String artistNameValue, String artistIdValue, String genreIdValue) {
        // Same reduction as the four-argument form.
        this.setQuery(artistNameValue);
    }

    @Override
    public void setQuery(String text) {
        // text must be non-null. Empty text gives an empty filter; otherwise the text goes through
        // prepareC3 and becomes a name ~ condition, so "abba" yields "name ~ '%%" followed by
        // prepareC3("abba") and "%%'".
        this.mFilter = (text.isEmpty()) ? "" : "name ~ '%%" + prepareC3(text) + "%%'";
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

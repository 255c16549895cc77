/*
 * Builds the genre filter for show browsing and hands count and paged browse commands, sorted by
 * "name", to the AVGroupHandler base. Every setQuery overload reduces to the single-text form, so
 * the id arguments have no effect.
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

public class GenresShowPlexGroupHelper extends AVGroupHandler {

    /****************************************
     * CONSTRUCTORS
     ***************************************/
    public GenresShowPlexGroupHelper() {
        super(9, true);
    }


    /****************************************
     * PRIVATE CONSTANTS, VARIABLES
     ***************************************/
    private static Logger Log = LoggerFactory.getLogger(GenresShowPlexGroupHelper.class.getSimpleName());
    private static void DEBUG(String text){
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
            Log.debug(text);
    }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Null until setQuery or clear runs. After clear it is empty, which also drops the show.title
     * condition until setQuery is called again.
     */
    private String mFilter;

    /****************************************
     * OVERRIDDEN METHODS
     ***************************************/
    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("genre", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), this.getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int offset, int limit) {
        return new PCmdMediaBrowse("genre", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(),
                "name", offset, limit, this.getCurrentUser());
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {
        return super.handleResponse(cmd);
    }

    @Override
    public void setQuery(String genreNameValue, String artistIdValue, String genreIdValue, String albumIdValue) {
        // Only the genre name is used; the id arguments are ignored.
        this.setQuery(genreNameValue);
    }

    @Override
    public void setQuery(String genreNameValue, String artistIdValue, String genreIdValue) {
        this.setQuery(genreNameValue);
    }

    @Override
    public void setQuery(String text) {
        // The show.title != '' condition appears in both branches, so an empty search is still
        // limited by it. text must be non-null; "drama" yields "name ~ '%%" plus
        // prepareC3("drama") plus "%%' and (show.title != '' )".
        this.mFilter = (text.isEmpty()) ? "show.title != '' " : "name ~ '%%" + prepareC3(text) + "%%' and (show.title != '' )";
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

/*
 * Lists the years of shows through the base group handler: prepareSizeCmd and prepareQueryCmd send
 * "year_show" count and browse commands, sorted by "year", using mFilter. Every setQuery overload
 * reduces to a match on the query text alone and ignores ids and extra arguments. Song and movie
 * requests do nothing here.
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

public class YearsShowPlexGroupHelper extends AVGroupHandler {

    private static Logger Log = LoggerFactory.getLogger(YearsShowPlexGroupHelper.class.getSimpleName());

    /**
     * Stays null until setQuery or clear assigns it.
     */
    private String mFilter;

    public YearsShowPlexGroupHelper() {
        super(8, true);
    }
    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            Log.debug(message);
        }
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable t) {
        Log.error(message, t);
    }

    @Override
    public void requestSong(String ratingKey) {
        //ignored
    }

    @Override
    public void requestPlayingMovie(String ratingKey) {
        //ignored
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("year_show", mFilter, LocaleManager.getMultimediaSelectedLanguage(), getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int startIndex, int endIndex) {
        return new PCmdMediaBrowse("year_show", mFilter, LocaleManager.getMultimediaSelectedLanguage(), "year", startIndex, endIndex, getCurrentUser());
    }

    @Override
    protected boolean handleResponse(ProtocolCommand response) {
        return super.handleResponse(response);
    }

    @Override
    public void setQuery(String query, String id, String ss, String si) {
        // The id and the extra arguments have no meaning for a year listing and are discarded.
        setQuery(query);
    }

    @Override
    public void setQuery(String query, String id, String art) {
        setQuery(query);
    }

    @Override
    public void setQuery(String query) {
        // An empty query removes the filter; a null query throws NullPointerException.
        mFilter  = query.isEmpty() ? "" : "year ~ '%%" + prepareC3(query) + "%%'";
    }

    @Override
    public void clear() {
        super.clear();
        // Reset after super.clear() so the next commands are sent unfiltered.
        mFilter = "";
    }
}

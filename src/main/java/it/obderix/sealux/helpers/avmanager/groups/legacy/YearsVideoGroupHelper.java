/*
 * Builds the size and paged query commands for the video string sequence keyed by year
 * ("vo_seq_year"), for the current AV terminal and user, using the filter stored by setQuery.
 * Every setQuery overload ends in the one-argument form, so the search field and time filters are
 * ignored and only the query text counts. Single song and movie requests do nothing.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoSeq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YearsVideoGroupHelper extends AVGroupHandler {

    private static Logger Log = LoggerFactory.getLogger(YearsVideoGroupHelper.class.getSimpleName());


    private static void DEBUG(String s) {
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            Log.debug(s);
        }
    }

    private static void ERROR(String s) {
        Log.error(s);
    }

    private static void ERROR(String s, Throwable e) {
        Log.error(s, e);
    }


    /**
     * Four ';'-separated fields with the query in the first. It stays null until setQuery or clear
     * runs.
     */
    private String mFilter;

    public YearsVideoGroupHelper() {
        super(5, false);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaGetSeqSize("vo_as_stringseq", getCurrentAVTerminal(), getCurrentUser(), mFilter, "vo_seq_year");
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int from, int to) {
        return new PCmdMediaGetVideoSeq("vo_as_stringseq", getCurrentAVTerminal(), getCurrentUser(), from, to, mFilter, "vo_seq_year", "", "-1");
    }

    @Override
    protected boolean handleResponse(ProtocolCommand responseCommand) {
        return super.handleResponse(responseCommand);
    }

    @Override
    public void setQuery(String query, String searchField, String timeFilterType, String timeFilter) {
        // not needed
        setQuery(query, searchField, timeFilterType);
    }

    @Override
    public void setQuery(String query, String searchField, String timeFilterType) {
        setQuery(query);
    }

    @Override
    public void setQuery(String query) {
        // Empty text matches all. Otherwise "1999" becomes "%1999%", the whole value goes through
        // prepareText, and ";*;*;*" is appended for the other three fields.
        String q = query;
        if (q.isEmpty()) {
            q = "*";
        } else {
            q = "%"+q+"%";
        }
        q = ProtocolCommand.prepareText(q);
        mFilter = q + ";*;*;*";
    }

    @Override
    public void requestSong(String idSong) {
        // not required
    }

    @Override
    public void requestPlayingMovie(String idMovie) {
        // not required
    }

    @Override
    public void clear() {
        super.clear();
        // The filter stays empty after clear until setQuery sets a new one.
        mFilter = "";
    }
}

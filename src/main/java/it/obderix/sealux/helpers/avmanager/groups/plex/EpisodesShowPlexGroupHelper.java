/*
 * Lists episodes through count and paged browse commands built from mFilter, and separately
 * fetches the single episode being played in the selected language. requestPlayingMovie first
 * checks a ten-entry LRU cache keyed by the requested episode id. On a miss it sends a
 * translate-ID command, then for each translated reply a browse by the translated id; it stores
 * the resulting EpisodeShow under the original id and posts an AvObjectUpdate on the EventBus so
 * listeners can read it back through getCurrentPlayingEpisode. getEpisode instead scans the loaded
 * page data in mDataObjs, and clear empties both the filter and the cache.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.LruCache;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.helpers.avmanager.AVShowGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;
import it.obderix.sealux.protocol.multimedia.PCmdMediaEpisodeObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaTranslateID;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpisodesShowPlexGroupHelper extends AVShowGroupHelper {


    /****************************************
     * CONSTRUCTORS
     ***************************************/
    public EpisodesShowPlexGroupHelper(){
        super(12,true);
    }


    /****************************************
     * PRIVATE CONSTANTS
     ***************************************/
    private static final int cacheSize = 10;


    /****************************************
     * PRIVATE CONSTANTS, VARIABLES
     ***************************************/
    private static Logger Log = LoggerFactory.getLogger(EpisodesShowPlexGroupHelper.class.getSimpleName());
    /**
     * Unlike the other helpers this does not check ENABLE_LOGS_AV_MANAGER; the callers in
     * requestPlayingMovie check it before calling.
     */
    private static void DEBUG(String text){
        Log.debug(text);
    }
    private static void ERROR(String msg) { Log.error(msg); }
    private static void ERROR(String msg, Throwable e) {
        Log.error(msg, e);
    }

    /**
     * Bounded to cacheSize entries, so once more than ten are stored the least recently used
     * episode is dropped.
     */
    private LruCache<String, EpisodeShow> mEpisodesCache = new LruCache<>(cacheSize);
    private String mFilter;


    /****************************************
     * OVERRIDDEN METHODS
     ***************************************/
    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("episode", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(),this.getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int offset, int limit) {
        return new PCmdMediaBrowse("episode", this.mFilter, LocaleManager.getMultimediaSelectedLanguage(), "title", offset, limit,this.getCurrentUser());
    }
    @Override
    protected boolean handleResponse(ProtocolCommand cmd){
        return super.handleResponse(cmd);
    }

    @Override
    public SeasonShow getSeason(String seasonIdValue) {
        // Always null; this group does not look up seasons.
        return null;
    }

    @Override
    public void setQuery(String episodeNameValue, String artistIdValue, String genreIdValue, String seasonIdValue) {
        // The first argument is treated as an episode id, not a name, and artistIdValue and
        // genreIdValue are ignored. Null, "" and "*" all mean no condition. For ("42", "*", "*",
        // "7") the filter becomes " id == 42", and then andClause joins "season.id == 7" onto it.
        this.mFilter = "";
        if (    episodeNameValue != null
                &&  !episodeNameValue.isEmpty()
                &&  !episodeNameValue.equals("*")) {
            this.mFilter += String.format(" id == %s", episodeNameValue);
        }
        if (    seasonIdValue != null
                &&  !seasonIdValue.isEmpty()
                &&  !seasonIdValue.equals("*")) {
            this.mFilter = andClause(this.mFilter, String.format("season.id == %s", seasonIdValue));
        }
    }

    @Override
    public void setQuery(String episodeNameValue, String artistIdValue, String genreIdValue) {
        // Resets the filter to empty and ignores every argument, so both this form and
        // setQuery(text) list episodes with no condition.
        this.mFilter = "";
    }

    @Override
    public void setQuery(String text) {
        this.setQuery(text, "*", "*");
    }

    @Override
    public EpisodeShow getCurrentPlayingEpisode(String episodeID){
        if( episodeID == null)
            return null;

        // Holds only episodes fetched by requestPlayingMovie; a miss returns null until that
        // asynchronous fetch completes.
        return mEpisodesCache.get(episodeID);
    }

    @Override
    public EpisodeShow getEpisode(String episodeID){
        if( episodeID == null)
            return null;

        // Linear scan of the current data. The raw cast assumes mDataObjs is a HashSet of
        // EpisodeShow, and every element needs a non-null id.
        for (EpisodeShow episode : (HashSet<EpisodeShow>) (HashSet) mDataObjs) {
            if (episode.getId().equals(episodeID))
                return episode;
        }

        return null;
    }

    @Override
    public void requestSong(String id) {
        // do nothing
    }

    @Override
    public void requestPlayingMovie(final String episodeid) {
        EpisodeShow episodeShowCached = getCurrentPlayingEpisode(episodeid);
        // A cached episode in another locale is fetched again, so changing the multimedia language
        // triggers a new request.
        if(episodeShowCached != null && episodeShowCached.getLocale().equals(LocaleManager.getMultimediaSelectedLanguage()))
            //already loaded
            return;

        final PCmdMediaTranslateID cmd = new PCmdMediaTranslateID(episodeid,"episode");
        ERROR("requestPlayingMovie:" + episodeid);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and both callbacks run on that thread.
        ProtocolService.sendCommand(new ResultReceiver(new Handler()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                ArrayList<ProtocolCommand> list = resultData.getParcelableArrayList("commands");
                if (list == null){
                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
                        DEBUG("onReceiveResult(): empty commands");
                } else {
                    for (ProtocolCommand pcmd : list){
                        if (pcmd instanceof PCmdMediaTranslateID) {
                            PCmdMediaTranslateID translatedCmd = (PCmdMediaTranslateID)pcmd;
                            final String locale = translatedCmd.getLocale();
                            String translatedSongID = translatedCmd.getID();

                            ERROR("translatedSongID:" + translatedSongID + " locale:" + locale );

                            // The browse uses the locale from the translate reply, not the current
                            // selection, and filters on the translated id.
                            PCmdMediaBrowse browseCmd = new PCmdMediaBrowse("episode",
                                    String.format("id == %s", translatedSongID), locale, getCurrentUser());

                            ProtocolService.sendCommand(new ResultReceiver(new Handler()){
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    ArrayList<ProtocolCommand> list = resultData.getParcelableArrayList("commands");
                                    if (list == null){
                                        if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
                                            DEBUG("onReceiveResult(): empty commands");
                                    } else {
                                        for (ProtocolCommand pcmd : list) {
                                            if (pcmd instanceof PCmdMediaEpisodeObj) {
                                                if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
                                                    DEBUG("Got PCmd in PCmdMediaEpisodeObj : " + pcmd.toString());

                                                PCmdMediaEpisodeObj episodeObj = (PCmdMediaEpisodeObj)pcmd;
                                                EpisodeShow episode = episodeObj.toEpisode(locale);
                                                ERROR("got episode obj::"+episodeid + " title:" + episode.getTitle() + " episodeID:"+ episode.getId());
                                                // Keyed by the original episodeid, not the
                                                // translated id or episode.getId(), so a later
                                                // lookup with the same requested id finds it and the
                                                // locale check above compares against this locale.
                                                mEpisodesCache.put(episodeid, episode);
                                                EventBus.getDefault().post(new AvObjectUpdate());
                                            }
                                        }
                                    }
                                }
                            }, browseCmd);
                        }
                    }
                }
            }
        }, cmd);
    }


    @Override
    public void clear() {
        super.clear();
        this.mFilter = "";
        // Evicting the cache forces the next requestPlayingMovie to fetch again.
        mEpisodesCache.evictAll();
    }
}

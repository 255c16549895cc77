/*
 * Builds and holds the table of AV browse-group handlers, keyed by the integer constants below,
 * plus a container for the playlist handlers. init picks either the Plex or the legacy handler set
 * based on ArcaApp.isUsingPlexClient(). Callers of getGroupID and getPlayListContainer get
 * whatever the last init placed there. deinit asks every stored handler to clear itself but leaves
 * the map and the container in place, so a later init may reuse the cleared handlers.
 */
package it.obderix.sealux.helpers.avmanager;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.avmanager.groups.legacy.AlbumsAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.ArtistsAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.GenresAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.GenresVideoGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.MovieVideoGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.PlayListGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.PlayListSongsGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.SongsAudioGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.legacy.YearsVideoGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.AlbumsAudioPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.ArtistsAudioPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.EpisodesShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.GenresAudioPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.GenresShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.GenresVideoPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.MovieVideoPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.PlayListPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.PlayListSongsPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.SeasonsShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.SongsAudioPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.YearsShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.YearsVideoPlexGroupHelper;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowseAVManager implements ArcaManager
{

    private static Logger Log = LoggerFactory.getLogger(BrowseAVManager.class.getSimpleName());

    private static void DEBUG(String msg) {
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            Log.debug(msg);
        }
    }

    @SuppressWarnings("unused")
    private static void ERROR(String msg) {
        Log.error(msg);
    }

    @SuppressWarnings("unused")
    private static void ERROR(String msg, Throwable err) {
        Log.error(msg, err);
    }

    /**
     * Keys into mAVDataMap, passed to getGroupID. Any key the last init did not fill returns null.
     */
    public static final int AUDIO_DATA_GENRES = 1;
    public static final int AUDIO_DATA_ARTISTS = 2;
    public static final int AUDIO_DATA_ALBUMS = 3;
    public static final int AUDIO_DATA_SONGS = 4;
    public static final int VIDEO_DATA_YEAR = 5;
    public static final int VIDEO_DATA_GENRES = 6;
    public static final int VIDEO_DATA_MOVIES = 7;
    public static final int SHOW_DATA_YEAR = 8;
    public static final int SHOW_DATA_GENRES = 9;
    public static final int SHOW_DATA_MOVIES = 10;
    public static final int SHOW_DATA_SEASONS = 11;
    public static final int SHOW_DATA_EPISODES = 12;
    public static final int PLAYLIST_DATA_OBJS_PUBLIC = 13;
    public static final int PLAYLIST_DATA_OBJS_PRIVATE = 14;
    public static final int PLAYLIST_DATA_SONGS = 15;
    /**
     * Null until init runs. Afterwards it holds the private playlist handler, and in legacy mode
     * the public one as well.
     */
    private PlayListHandlerContainer mPlayListContainer;

    /**
     * Filled only by init. The constructor leaves it empty, so getGroupID returns null for every
     * key before the first init.
     */
    private HashMap<Integer,AVGroupHandler> mAVDataMap;

    public BrowseAVManager()
    {
        mAVDataMap = new HashMap<Integer, AVGroupHandler>();
    }

    public void init()
    {
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("Start init()");
        }

        // The early return happens only in Plex mode when the genres entry is already a Plex
        // handler, so a repeated Plex init keeps the existing handlers and container. Legacy mode,
        // or a switch between modes, always rebuilds the entries and replaces the container.
        if (mAVDataMap.get(AUDIO_DATA_GENRES) != null &&
                mAVDataMap.get(AUDIO_DATA_GENRES) instanceof GenresAudioPlexGroupHelper &&
                ArcaApp.isUsingPlexClient()) {
            if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
                DEBUG("  already initialized");
            }
            if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
                DEBUG("End init()");
            }
            return;
        }


        // Each put replaces the entry under its key, but keys filled only by the other branch stay
        // in the map. The SHOW_DATA_* keys are set only in Plex mode, and
        // PLAYLIST_DATA_OBJS_PUBLIC only in legacy mode.
        if (!ArcaApp.isUsingPlexClient()) {
            mAVDataMap.put(AUDIO_DATA_GENRES,
                    new GenresAudioGroupHelper());
            mAVDataMap.put(AUDIO_DATA_ALBUMS,
                    new AlbumsAudioGroupHelper());
            mAVDataMap.put(AUDIO_DATA_ARTISTS,
                    new ArtistsAudioGroupHelper());
            mAVDataMap.put(AUDIO_DATA_SONGS,
                    new SongsAudioGroupHelper());
            mAVDataMap.put(VIDEO_DATA_YEAR,
                    new YearsVideoGroupHelper());
            mAVDataMap.put(VIDEO_DATA_GENRES,
                    new GenresVideoGroupHelper());
            mAVDataMap.put(VIDEO_DATA_MOVIES,
                    new MovieVideoGroupHelper());
            // The handler built with true is the one stored under PLAYLIST_DATA_OBJS_PRIVATE. It
            // is added to the container before the public one, so PlayListHandlerContainer
            // searches it first.
            PlayListGroupHelper mPrivate = new PlayListGroupHelper(true);
            PlayListGroupHelper mPublic = new PlayListGroupHelper(false);
            mAVDataMap.put(PLAYLIST_DATA_OBJS_PUBLIC, mPublic);
            mAVDataMap.put(PLAYLIST_DATA_OBJS_PRIVATE, mPrivate);
            mAVDataMap.put(PLAYLIST_DATA_SONGS,
                    new PlayListSongsGroupHelper());
            mPlayListContainer = new PlayListHandlerContainer();
            mPlayListContainer.addPlayListGroup(mPrivate);
            mPlayListContainer.addPlayListGroup(mPublic);
        } else {
            mAVDataMap.put(AUDIO_DATA_ALBUMS,
                    new AlbumsAudioPlexGroupHelper());
            mAVDataMap.put(AUDIO_DATA_GENRES,
                    new GenresAudioPlexGroupHelper());
            mAVDataMap.put(AUDIO_DATA_ARTISTS,
                    new ArtistsAudioPlexGroupHelper());
            mAVDataMap.put(AUDIO_DATA_SONGS,
                    new SongsAudioPlexGroupHelper());
            mAVDataMap.put(VIDEO_DATA_YEAR,
                    new YearsVideoPlexGroupHelper());
            mAVDataMap.put(VIDEO_DATA_MOVIES,
                    new MovieVideoPlexGroupHelper());
            mAVDataMap.put(VIDEO_DATA_GENRES,
                    new GenresVideoPlexGroupHelper());
            mAVDataMap.put(SHOW_DATA_YEAR,
                    new YearsShowPlexGroupHelper());
            mAVDataMap.put(SHOW_DATA_MOVIES,
                    new MovieShowPlexGroupHelper());
            mAVDataMap.put(SHOW_DATA_GENRES,
                    new GenresShowPlexGroupHelper());
            mAVDataMap.put(SHOW_DATA_SEASONS,
                    new SeasonsShowPlexGroupHelper());
            mAVDataMap.put(SHOW_DATA_EPISODES,
                    new EpisodesShowPlexGroupHelper());
            // Plex mode has a single playlist handler, stored under the private key and registered
            // alone in the new container.
            PlayListPlexGroupHelper mPrivate = new PlayListPlexGroupHelper();
            mAVDataMap.put(PLAYLIST_DATA_OBJS_PRIVATE, mPrivate);
            mAVDataMap.put(PLAYLIST_DATA_SONGS,
                    new PlayListSongsPlexGroupHelper());
            mPlayListContainer = new PlayListHandlerContainer();
            mPlayListContainer.addPlayListGroup(mPrivate);

        }
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("End init()");
        }

    }

    public void deinit() {
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("Start deinit()");
        }
        // Only the stored handlers are cleared; the map keeps its entries and mPlayListContainer
        // is kept. In Plex mode, the next init therefore sees the Plex genres handler and returns
        // without creating new handlers.
        for (AVGroupHandler curList : mAVDataMap.values()) {
            curList.clear();
        }
        if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
            DEBUG("End deinit()");
        }
    }

    public void test() {
    }

    /**
     * Plain map lookup that returns null for any key init has not filled, for example
     * SHOW_DATA_SEASONS (11) when only a legacy init has run.
     */
    public AVGroupHandler getGroupID(final int defGroupID) {
        return mAVDataMap.get(defGroupID);
    }

    /**
     * Returns null before the first init. Each init that does not return early replaces it with a
     * new container.
     */
    public PlayListHandlerContainer getPlayListContainer() {
        return mPlayListContainer;
    }

}

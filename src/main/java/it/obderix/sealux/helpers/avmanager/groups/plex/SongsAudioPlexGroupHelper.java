/*
 * Lists music tracks page by page for the base group helper, and fetches the details of single
 * songs and starts playback of song lists. The setQuery overloads build mFilter, which
 * prepareSizeCmd, prepareQueryCmd and playNext50Songs all send, so the count, the pages and
 * follow-up pages use one selection. requestSong runs two async round trips: it translates the id,
 * then browses that track. It stores the result in mSongCache under the id the caller passed and
 * posts AvObjectUpdate, so getCurrentPlayingObject can then return it. playSongs sends a joined id
 * list to the selected terminal and may raise a disconnection event.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.LruCache;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AvObjectUpdate;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.helpers.avmanager.AVAudioGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlayList;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaTranslateID;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SongsAudioPlexGroupHelper extends AVAudioGroupHelper {

    private final static int cacheSize = 10;

    private static Logger Log = LoggerFactory.getLogger(SongsAudioPlexGroupHelper.class.getSimpleName());

    private String mFilter;
    /**
     * LruCache holds at most cacheSize (10) songs and drops the least recently used entry when an
     * eleventh is added, so a lookup can miss for a song that was fetched earlier.
     */
    private LruCache<String, AudioObject> mSongCache = new LruCache<>(cacheSize);

    public SongsAudioPlexGroupHelper() {
        super(4, true);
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
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaCount("track", mFilter, LocaleManager.getMultimediaSelectedLanguage(), getCurrentUser());
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int startIndex, int endIndex) {
        // Sorting by "title" here and in playNext50Songs keeps query indexes consistent between
        // the listing and follow-up requests.
        return new PCmdMediaBrowse("track", mFilter, LocaleManager.getMultimediaSelectedLanguage(), "title", startIndex, endIndex, getCurrentUser());
    }

    @Override
    protected boolean handleResponse(ProtocolCommand response) {
        return super.handleResponse(response);
    }

    @Override
    public void setQuery(String query, String id, String ss, String si) {
        // The last argument is dropped and ss goes into the art slot, which the three-argument
        // overload does not read.
        setQuery(query, id, ss);
    }

    @Override
    public void setQuery(String query, String id, String art) {
        // An empty query clears the filter entirely; a null query or id throws
        // NullPointerException.
        mFilter  = query.isEmpty() ? "" : "title ~ '%%" + prepareC3(query) + "%%'";

        // An id of "" or "*" means no album restriction; for example, query "" with id "12" gives
        // andClause("", "album.id == 12").
        if (!id.isEmpty() && !id.equals("*"))
            mFilter = andClause(mFilter, String.format("album.id == %s", id));
    }

    @Override
    public void setQuery(String query) {
        // Passing "*" keeps the filter to the title clause only.
        setQuery(query, "*", null);
    }

    @Override
    public AudioObject getCurrentPlayingObject(String ratingKey) {
        if (ratingKey == null) {
            return null;
        }
        // Returns null when the song was never fetched or has been evicted from the cache.
        return mSongCache.get(ratingKey);
    }

    /**
     * Linear scan of the loaded page objects; it returns the first object whose id matches, or
     * null.
     */
    public AudioObject getAudioObject(String ratingKey) {
        if (ratingKey == null) {
            return null;
        }

        for (AudioObject o : (HashSet<AudioObject>) (HashSet) mDataObjs) {
            if (o.getId().equals(ratingKey)) {
                return o;
            }
        }
        return null;
    }


    @Override
    public void requestSong(final String id) {

        AudioObject obj = getCurrentPlayingObject(id);

        // A cached song is reused only if it was built for the currently selected language;
        // otherwise it is fetched again.
        if (obj != null && obj.getLocale().equals(LocaleManager.getMultimediaSelectedLanguage())) {
            return;
        }



        PCmdMediaTranslateID cmd = new PCmdMediaTranslateID(id, "track");
        // new Handler() binds to the calling thread's Looper, so the caller needs one, and both
        // callbacks run on that thread.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");

                if (commands == null) {
                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
                        DEBUG("onReceiveResult(): empty commands");
                    }
                    return;
                }

                for (ProtocolCommand cmd : commands) {
                    if (cmd instanceof PCmdMediaTranslateID) {
                        PCmdMediaTranslateID pcmd = (PCmdMediaTranslateID) cmd;

                        String locale = pcmd.getLocale();
                        String ratingKey = pcmd.getID();


                        // The browse uses the locale returned by the translation, not the
                        // currently selected one.
                        PCmdMediaBrowse browseCmd = new PCmdMediaBrowse("track", String.format("id == %s", ratingKey), locale, getCurrentUser());
                        ResultReceiver browseResult = new ResultReceiver(new Handler()) {

                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);

                                ArrayList<ProtocolCommand> commands = resultData.getParcelableArrayList("commands");

                                if (commands == null) {
                                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
                                        DEBUG("onReceiveResult(): empty commands");
                                    }
                                    return;
                                }


                                for (ProtocolCommand cmd : commands) {
                                    if(cmd instanceof PCmdMediaGetAudioObj) {
                                        if(ArcaApp.ENABLE_LOGS_AV_MANAGER)
                                            DEBUG("Got PCmd in " + PCmdMediaGetAudioObj.class.getSimpleName() + " : " + cmd.toString());

                                        // The object is built with the language selected when the
                                        // reply arrives, which is what the check in requestSong
                                        // compares later.
                                        AudioObject obj = ((PCmdMediaGetAudioObj) cmd).toAudioObject(LocaleManager.getMultimediaSelectedLanguage());

                                        // Keyed by the caller's original id, not the translated
                                        // ratingKey, so getCurrentPlayingObject(id) finds it;
                                        // several matches overwrite each other, and each one posts
                                        // an event.
                                        mSongCache.put(id, obj);
                                        EventBus.getDefault().post(new AvObjectUpdate());
                                    }
                                }
                            }
                        };
                        ProtocolService.sendCommand(browseResult, browseCmd);
                    }
                }
            }
        };

        ProtocolService.sendCommand(receiver, cmd);
    }

    @Override
    public void requestPlayingMovie(String id) {
        // ignored
    }

    @Override
    public void playNext50Songs(AudioObject obj) {
        int index = obj.getQueryIndex();

        // Requests the 50 positions after the object's own; for example, queryIndex 9 asks for 10
        // to 59 with the current filter.
        PCmdMediaBrowse cmd = new PCmdMediaBrowse("track", mFilter, LocaleManager.getMultimediaSelectedLanguage(), "title", index + 1, index + 50,
                getCurrentUser());

        ProtocolService.sendCommand(mGetNextSongsReceiver, cmd);
    }

    @Override
    public void playSongs(ArrayList<String> ids) {

        // Besides skipping useless work, this guard keeps deleteCharAt from being called with -1
        // on an empty buffer.
        if (ids.size() == 0) {
            return;
        }

        StringBuffer buffer = new StringBuffer();

        for (String id: ids) {
            buffer.append(id);
            buffer.append(";");
        }

        // Removes the trailing separator, so ["a","b"] becomes "a;b".
        buffer.deleteCharAt(buffer.length() -1);

        // The null receiver means no reply is processed.
        ProtocolService.sendCommand(null, new PCmdAVTerminalSetPlayList(
                ObjectStore.get().getSelectedAVTerminal(), "audio", "True", buffer.toString(), "5", "False"));

        AVTerminal terminal = ObjectStore.get().getAVTerminalById(ObjectStore.get().getSelectedAVTerminal());

        if (terminal != null) {
            // Resets the acknowledgement on every playlist start, so the terminal can report a
            // disconnection again.
            terminal.setAckedAVDisconnected(false);
            if (terminal.canNotifyAVDisconnected()) {
                EventBus.getDefault().post(new AvTerminalDisconnected());
            }

        }
    }



    @Override
    public void clear() {
        super.clear();
        // Reset after super.clear() so the next size and page commands carry no filter until
        // setQuery runs.
        mFilter = "";
    }
}

/*
 * Pages through the audio track sequence "ao_as_trackseq", ordered by "ao_order_track", for the
 * current AV terminal and user, narrowed by a text filter that setQuery stores in mFilter. The
 * same filter feeds the size command, the paged query and playNext50Songs, so setQuery should run
 * before paging. requestSong checks the loaded data objects through getCurrentPlayingObject before
 * asking for a single track. playSongs sends a list of track ids to the selected terminal as its
 * playlist.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.events.AvTerminalDisconnected;
import it.obderix.sealux.helpers.avmanager.AVAudioGroupHelper;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlayList;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioSeq;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SongsAudioGroupHelper extends AVAudioGroupHelper {

    private static Logger Log = LoggerFactory.getLogger(SongsAudioGroupHelper.class.getSimpleName());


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
     * Five ';'-separated fields, the last two being the search field and the wrapped query. It
     * stays null until setQuery or clear runs.
     */
    private String mFilter;

    public SongsAudioGroupHelper() {
        super(4, false);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        return new PCmdMediaGetSeqSize("ao_as_trackseq", getCurrentAVTerminal(), getCurrentUser(), mFilter, "");
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int from, int numsongs) {
        return new PCmdMediaGetAudioSeq("ao_as_trackseq", getCurrentAVTerminal(), getCurrentUser(), from, numsongs, mFilter, "", "ao_order_track", "");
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
        // An empty query means match all ("*"); otherwise it is wrapped in '%'. For "rock" with
        // field "title" the filter is "*;*;*;" + prepareText("title") + ";" +
        // prepareText("%rock%"). timeFilterType is ignored.
        if (query.isEmpty()) {
            query = "*";
        } else {
            query = "%" + query + "%";
        }
        mFilter = "*;*;*;" + ProtocolCommand.prepareText(searchField) + ";" + ProtocolCommand.prepareText(query);
    }

    /**
     * Searches every field by passing "*" as the search field.
     */
    @Override
    public void setQuery(String query) {
        // not needed
        setQuery(query, "*", null);
    }

    @Override
    public void requestPlayingMovie(String idSong) {
    }

    @Override
    public AudioObject getCurrentPlayingObject(String id) {
        // Linear scan over the loaded objects; the raw cast assumes getDataObjs holds AudioObjects
        // in a HashSet. Returns null when no id matches.
        HashSet<AudioObject> container = (HashSet<AudioObject>) (HashSet) getDataObjs();
        for (AudioObject obj : container) {
            if (obj.getId().equals(id)) {
                return obj;
            }
        }
        return null;
    }

    // Requests the song's info unless it is already loaded.
    @Override
    public void requestSong(String idSong) {
        AudioObject alreadyinList = getCurrentPlayingObject(idSong);
        if (alreadyinList != null) {
            return;
        }
        // Single-track request keyed by id, using the selected terminal number as text and user
        // "*". The answer arrives on the inherited query receiver.
        PCmdMediaGetAudioSeq msg = new PCmdMediaGetAudioSeq(
                Integer.toString(ObjectStore.get().getSelectedAVTerminal()), "*", idSong);
        ProtocolService.sendCommand(mQueryResultReceiver, msg);
    }

    @Override
    public void playNext50Songs(AudioObject nextobj) {
        // requesting next 50 songs
        int fromValue = nextobj.getQueryIndex()+1;
        // The range starts right after the given track: a queryIndex of 9 gives 10 and 59. These
        // are sent with the current filter to the next-songs receiver.
        int toValue = fromValue + 49;
        PCmdMediaGetAudioSeq getSongs = new PCmdMediaGetAudioSeq("ao_as_trackseq", getCurrentAVTerminal(), getCurrentUser(), fromValue, toValue, mFilter, "", "ao_order_track", "");
        ProtocolService.sendCommand(mGetNextSongsReceiver, getSongs);
    }

    @Override
    public void playSongs(ArrayList<String> songs) {
        // The early return also keeps deleteCharAt below from running on an empty buffer.
        if (songs.size() == 0) {
            return;
        }
        StringBuffer songList = new StringBuffer();
        for (String song : songs) {
            songList.append(song);
            songList.append(";");
        }
        // Drops the trailing ';', so ["a","b"] becomes "a;b".
        songList.deleteCharAt(songList.length()-1);
        PCmdAVTerminalSetPlayList playMedia = new PCmdAVTerminalSetPlayList(
                ObjectStore.get().getSelectedAVTerminal(),
                "audio", "True", songList.toString(), "5", "False");
        ProtocolService.sendCommand(null, playMedia);
        AVTerminal currentAvTerminal = ObjectStore.get().getAVTerminalByAreaId(
                ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());
        // After sending, the terminal's acknowledged flag is cleared. AvTerminalDisconnected is
        // posted when the terminal is not found, or when canNotifyAVDisconnected returns true.
        if (currentAvTerminal != null) {
            currentAvTerminal.setAckedAVDisconnected(false);
            if (currentAvTerminal.canNotifyAVDisconnected()) {
                EventBus.getDefault().post(new AvTerminalDisconnected());
            }
        } else {
            EventBus.getDefault().post(new AvTerminalDisconnected());
        }
    }

    @Override
    public void clear() {
        super.clear();
        // After clear the filter is empty rather than null, so commands carry an empty filter
        // until setQuery runs again.
        mFilter = "";
    }

}

/*
 * Pages the tracks of a single playlist chosen through setPlaylistID, and adds or deletes tracks.
 * For a negative (temporary) playlist ID, adding looks up the playlist in the group-14 container.
 * If the server ID is already known, tracks are added to that ID; otherwise the container is asked
 * to create the playlist with the same condition or clause. Positive IDs get the add command
 * directly. Every track command is sent without a receiver, so no local data is updated here.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.objects.av.TempPlayListObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexAddPlayListTracks;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexDeletePlayListTracks;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetPlayListTracks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayListSongsPlexGroupHelper extends AVPlaylistGroupHelper {
    private static Logger Log = LoggerFactory.getLogger(PlayListSongsPlexGroupHelper.class.getSimpleName());
    private static void DEBUG(String str){ if (ArcaApp.ENABLE_LOGS_AV_MANAGER) Log.debug(str); }
    private static void ERROR(String str){ Log.error(str); }
    private static void ERROR(String str, Throwable e) { Log.error(str,e); }

    /**
     * Stays 0 until setPlaylistID is called and becomes -1 after clear, so setPlaylistID must run
     * before the size or query commands are built.
     */
    private int mPlaylistID;

    public PlayListSongsPlexGroupHelper() {
        super(15, true);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(mPlaylistID);
        String user = getCurrentUser();
        // The size comes from a get-playlist command for that ID rather than from a count command.
        PCmdPlexGetPlayList pcmd = new PCmdPlexGetPlayList( mPlaylistID,user);
        return pcmd;
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int start, int count) {
        String user = getCurrentUser();
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        // Tracks are paged by start and count and requested in the selected multimedia language.
        PCmdPlexGetPlayListTracks pcmd = new PCmdPlexGetPlayListTracks(mPlaylistID, start,count, user,lang);
        return pcmd;
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {

        return super.handleResponse(cmd);
    }
    @Override
    public void setQuery(String filter1, String filter2, String filter3, String filter4){
        // Every setQuery overload ends in the empty single-argument form, so filters have no
        // effect on the track list.
        setQuery(filter1);
    }
    @Override
    public void setQuery(String filter1, String filter2, String filter3){
        setQuery(filter1);
    }
    @Override
    public void setQuery(String filter){


    }

    @Override
    public void setPlaylistID(int playListID) {
        // The only way to choose which playlist the size and query commands address.
        mPlaylistID = playListID;
    }


    @Override
    public PlayListObject getPlaylist(int playListID) {
        // Always null; playlist lookups go through the group-14 container instead.
        return null;
    }


    @Override
    public void renamePlayList(String newName, int playListID) {

    }

    @Override
    public boolean isPrivate() {
        return false;
    }

    @Override
    public void private2Public(int playListID) {

    }

    @Override
    public void clear() {
        super.clear();
        // -1 marks that no playlist is selected until setPlaylistID is called again.
        mPlaylistID = -1;
    }

    @Override
    public void creationDone() {

    }

    @Override
    public void deletePlaylist(int playlistID) {


    }

    @Override
    public void addSongsToPlaylistWithCondition(int playlistID, int size, AVCondition condition) {
        ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(mPlaylistID);
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        String user = getCurrentUser();
        if (playlistID < 0){
            // Negative IDs are temporary playlists: use the server ID once known, otherwise create it first
            AVPlaylistGroupHelper playlistContainer = (AVPlaylistGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(14);
            PlayListObject tempPlList = playlistContainer.getPlaylist(playlistID);
            if (tempPlList != null && tempPlList instanceof TempPlayListObject) {
                TempPlayListObject remoteplist = (TempPlayListObject) tempPlList;
                // The real ID stays unset until the creation reply arrives, so until then every
                // call takes the creation path below.
                if (remoteplist.getRealPlaylistID() > 0) {
                    int realPlayListId = remoteplist.getRealPlaylistID();
                    PCmdPlexAddPlayListTracks pcmd = new PCmdPlexAddPlayListTracks(realPlayListId, -1, user, lang, condition);
                    ProtocolService.sendCommand(null, pcmd);
                    return;
                }
            }
            // The condition goes into the creation request itself, so the selected tracks come
            // with the new playlist rather than in a separate add.
            playlistContainer.createPlaylist(playlistID, condition, size);
        }else{
            PCmdPlexAddPlayListTracks pcmd = new PCmdPlexAddPlayListTracks(playlistID, -1, user, lang, condition);
            ProtocolService.sendCommand(null, pcmd);
        }
    }

    @Override
    public void addSongsToPlaylist(int playlistID, String clause, int size) {
        String lang = LocaleManager.getMultimediaSelectedLanguage();
        String user = getCurrentUser();
        if (playlistID < 0){
            // Negative IDs are temporary playlists: use the server ID once known, otherwise create it first
            PlayListPlexGroupHelper playlistContainer = (PlayListPlexGroupHelper) ArcaApp.get().getBrowseAVManager().getGroupID(14);
            PlayListObject tempPlList = playlistContainer.getPlaylist(playlistID);
            if (tempPlList != null && tempPlList instanceof TempPlayListObject) {
                TempPlayListObject remoteplist = (TempPlayListObject) tempPlList;
                if (remoteplist.getRealPlaylistID() > 0) {
                    int realPlayListId = remoteplist.getRealPlaylistID();
                    // Clause and size are passed in the order this constructor expects, which
                    // differs from the condition form.
                    PCmdPlexAddPlayListTracks pcmd = new PCmdPlexAddPlayListTracks(realPlayListId, clause, size, user, lang);
                    ProtocolService.sendCommand(null, pcmd);
                    return;
                }
            }
            // The clause is passed as the track-ID string, so it becomes the initial content of
            // the created playlist.
            playlistContainer.createPlaylist(playlistID, clause, size);
        }else{
            PCmdPlexAddPlayListTracks pcmd = new PCmdPlexAddPlayListTracks(playlistID, clause, size, user, lang);
            ProtocolService.sendCommand(null, pcmd);
        }

    }

    @Override
    public void deleteSongFromPlaylist(int playlistID, String pos) {
        String user = getCurrentUser();
        // Removes a track by its position string; the list here is not refreshed.
        PCmdPlexDeletePlayListTracks pcmd = new PCmdPlexDeletePlayListTracks(playlistID,pos, user);
        ProtocolService.sendCommand(null,pcmd);
    }

    @Override
    public void createPlaylist(int tempPlayListId, AVCondition condition, int selectedSongIndex) {
    }

    @Override
    public void createPlaylist(int tempPlayListId, String szIDs, int selectedSongIndex) {
    }

    @Override
    public void createPlaylist(String newName) {
    }

    @Override
    public void requestPlayingMovie(String movieId) {
    }

    @Override
    public void requestSong(String songID) {
    }

}

/*
 * Lists the current user's playlists through a count command and paged get-all commands, and
 * manages playlists created locally before the server has them. createPlaylist(String) makes a
 * TempPlayListObject with a negative ID and adds it to both mTemporaryPlayList and mDataObjs. It
 * then posts a locally built PCmdNewPlayList event. A later createPlaylist(int, ...) finds that
 * temporary object by ID and sends the real creation command, and the reply's server ID is
 * recorded on the temporary object. getDataObjs merges temporary and loaded playlists until
 * creationDone clears the temporary set. Rename and delete are sent with no receiver.
 */
package it.obderix.sealux.helpers.avmanager.groups.plex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.ResponseCmdEvent;
import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.av.AVObject;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.objects.av.TempPlayListObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.playlist.PCmdNewPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexDeletePlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetAllPlayLists;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexNewPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexPlayListCount;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexUpdatePlayList;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayListPlexGroupHelper extends AVPlaylistGroupHelper {
    private static Logger Log = LoggerFactory.getLogger(PlayListPlexGroupHelper.class.getSimpleName());

    private static void DEBUG(String str){ if (ArcaApp.ENABLE_LOGS_AV_MANAGER) Log.debug(str); }
    private static void ERROR(String str){ Log.error(str); }
    private static void ERROR(String str, Throwable e) { Log.error(str,e); }

    int cacheSize = 10;

    /**
     * Starts at -1 and only decreases, so temporary IDs are negative and distinct for this
     * helper's lifetime. PlayListSongsPlexGroupHelper uses the sign to recognise them. Neither
     * clear nor creationDone resets it.
     */
    private int temporaryPlaylistCounter = -1 ;

    /**
     * Pending locally created playlists; they stay here until creationDone, even after a server ID
     * has been recorded on them.
     */
    private HashSet<TempPlayListObject> mTemporaryPlayList = new HashSet<TempPlayListObject>();

    public PlayListPlexGroupHelper() {
        super(13, true);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        // Counts all playlists of the current user; no filter is involved.
        PCmdPlexPlayListCount pcmd = new PCmdPlexPlayListCount(getCurrentUser());
        return pcmd;
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int start, int count) {
        PCmdPlexGetAllPlayLists pcmd = new PCmdPlexGetAllPlayLists( start,count, getCurrentUser());
        return pcmd;
    }

    @Override
    protected boolean handleResponse(ProtocolCommand cmd) {

        return super.handleResponse(cmd);
    }
    @Override
    public void setQuery(String filter1, String filter2, String filter3, String filter4){
        setQuery(filter1);
    }
    @Override
    public void setQuery(String filter1, String filter2, String filter3){
        setQuery(filter1);
    }
    @Override
    public void setQuery(String filter){
        if (!filter.isEmpty()){

            String filter1 = "%"+filter+"%";
        }

    }

    @Override
    public void setPlaylistID(int playListID) {
    }


    @Override
    public PlayListObject getPlaylist(int playListID) {
        // Temporary playlists are also in mDataObjs, so a negative ID returns its
        // TempPlayListObject. No match returns null, and the raw cast relies on every element
        // being a PlayListObject.
        for (PlayListObject pl : (HashSet<PlayListObject>) (HashSet) mDataObjs){
            if (pl.getPlayListlId() == playListID){
                return pl;
            }

        }
        return null;
    }

    @Override
    public HashSet<Object> getDataObjs() {
        // Builds a new set on each call, so callers can change it without touching the helper.
        // Temporary playlists are added explicitly so they remain listed until creationDone.
        HashSet<Object> objs = new HashSet<Object>();
        objs.addAll(super.getDataObjs());
        objs.addAll(mTemporaryPlayList);
        return objs;
    }


    @Override
    public void renamePlayList(String newName, int playListID) {
        String user = getCurrentUser();
        // Sent with a null receiver, so no reply is handled and the local object keeps its old
        // name until data is reloaded.
        ProtocolService.sendCommand(null, new PCmdPlexUpdatePlayList(user,newName,playListID));
    }

    @Override
    public boolean isPrivate() {
        // Always false for this group.
        return false;
    }

    @Override
    public void private2Public(int playListID) {

    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void creationDone() {


        // Clears only the temporary set; entries added to mDataObjs and the ID counter are left as
        // they are.
        mTemporaryPlayList.clear();
    }

    @Override
    public void deletePlaylist(int playlistID) {
        String user = getCurrentUser();
        // Fire-and-forget like rename; the local list is not changed here.
        ProtocolService.sendCommand(null, new PCmdPlexDeletePlayList(playlistID, user));
    }

    @Override
    public void addSongsToPlaylistWithCondition(int playlistID, int size, AVCondition condition) {

    }

    @Override
    public void addSongsToPlaylist(int playlistID, String clause, int size) {


    }

    @Override
    protected void onAddedAVObject(AVObject avObject) {
        super.onAddedAVObject(avObject);
        // Every PlayListObject passed in here is marked non-public, whereas playlists created
        // through createPlaylist(String) are marked public.
        if (avObject instanceof PlayListObject){
            ((PlayListObject) avObject).setPublic(false);
        }
    }

    @Override
    public void createPlaylist(String newName) {

        String user = getCurrentUser();

        // Uses the current counter value as the ID; both timestamps are the current time in
        // milliseconds, written as decimal strings.
        TempPlayListObject temporaryPlaylistObject = new TempPlayListObject(
                temporaryPlaylistCounter,
                0,
                "",
                user,
                newName,
                Long.toString(System.currentTimeMillis()),
                Long.toString(System.currentTimeMillis()),
                user
                );
        temporaryPlaylistObject.setPublic(true);
        mTemporaryPlayList.add(temporaryPlaylistObject);
        // Decrements after use, so the first temporary playlist is -1 and the second -2.
        temporaryPlaylistCounter--;
        mDataObjs.add(temporaryPlaylistObject);
        // Built from the temporary ID, user and name and posted as a ResponseCmdEvent, so
        // ResponseCmdEvent listeners get a new-playlist answer without waiting for the server.
        ProtocolCommand answer = new PCmdNewPlayList(temporaryPlaylistObject.getPlayListlId(), temporaryPlaylistObject.getAuser(), temporaryPlaylistObject.getDesc());
        EventBus.getDefault().post(new ResponseCmdEvent(answer));
    }

    @Override
    public void createPlaylist(int tempPlayListId, String szIDs, int selectedSongIndex){
        String userID = getCurrentUser();
        String lang = LocaleManager.getMultimediaSelectedLanguage();

        TempPlayListObject tmpP = null;
        // Finds the temporary playlist by ID; an unknown or already cleared ID means nothing is
        // sent.
        for(TempPlayListObject tmp : mTemporaryPlayList){
            if (tmp.getPlayListlId() == tempPlayListId){
                tmpP = tmp;
                break;
            }
        }
        if (tmpP != null){
            // The creation request carries the temporary playlist's name and the given track IDs;
            // selectedSongIndex plays no part.
            PCmdPlexNewPlayList cmd = new PCmdPlexNewPlayList(tmpP.getDesc(), szIDs, userID,lang);
            createPlaylist(tmpP, cmd);
        }

    }

    @Override
    public void createPlaylist(int tempPlayListId, AVCondition condition, int selectedSongIndex){
        String userID = getCurrentUser();
        String lang = LocaleManager.getMultimediaSelectedLanguage();

        TempPlayListObject tmpP = null;
        for(TempPlayListObject tmp : mTemporaryPlayList){
            if (tmp.getPlayListlId() == tempPlayListId){
                tmpP = tmp;
                break;
            }
        }
        if (tmpP != null){
            // Same lookup as the ID-string form, but the server selects tracks by condition.
            PCmdPlexNewPlayList cmd = new PCmdPlexNewPlayList( tmpP.getDesc(), userID,lang, condition );
            createPlaylist(tmpP, cmd);
        }

    }

    /**
     * tmpP is final so the receiver can write the server-assigned ID back onto the same temporary
     * object.
     */
    private void createPlaylist(final TempPlayListObject tmpP, ProtocolCommand pcmd){
        ProtocolService.sendCommand(new ResultReceiver(new Handler()){
            @Override
            protected void  	onReceiveResult(int resultCode, Bundle resultData) {
                ArrayList<ProtocolCommand>	cmds = resultData.getParcelableArrayList("commands");
                if (cmds == null){
                    if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("onReceiveResult(): empty commands");
                }else {
                    for (ProtocolCommand cmd : cmds) {
                        if (cmd instanceof PCmdPlexNewPlayList) {
                            PCmdPlexNewPlayList newplCmd = (PCmdPlexNewPlayList) cmd;
                            // After this, getRealPlaylistID() is positive, and
                            // PlayListSongsPlexGroupHelper adds further tracks straight to that ID
                            // instead of creating the playlist again.
                            int playListID = newplCmd.getPlayListId();
                            tmpP.setRealPlaylistID(playListID);
                        }
                    }
                }
            }
        },pcmd);
    }

    @Override
    public void requestPlayingMovie(String movieId) {
    }

    @Override
    public void requestSong(String songID) {
    }

    @Override
    public void deleteSongFromPlaylist(int playlistID, String pos) {

    }

}

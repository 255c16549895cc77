/*
 * Serves the tracks of one playlist, chosen with setPlaylistID, to the AV playlist group base
 * class. The two prepare hooks build the size command and the paged track command for that id. The
 * edit methods send delete and add track commands straight through ProtocolService, passing no
 * receiver. Each command picks its scope the same way: it looks the playlist up in the app-wide
 * playlist container and uses "*" for both terminal and user when the playlist is public,
 * otherwise the current AV terminal and user. Creation, renaming, deletion, lookup and query
 * methods are empty here, so a query never changes which tracks are fetched.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.playlist.PCmdAddPlayListTracks;
import it.obderix.sealux.protocol.playlist.PCmdDeletePlayListTracks;
import it.obderix.sealux.protocol.playlist.PCmdGetPlayList;
import it.obderix.sealux.protocol.playlist.PCmdGetPlayListTracks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayListSongsGroupHelper extends AVPlaylistGroupHelper {

    private static Logger Log = LoggerFactory.getLogger(PlayListSongsGroupHelper.class.getSimpleName());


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
     * The playlist whose tracks are fetched, read by both prepare hooks, so setPlaylistID must be
     * called before paging. clear sets it to -1.
     */
    private int mPlaylistID;

    public PlayListSongsGroupHelper() {
        super(15, false);
    }

    @Override
    protected ProtocolCommand prepareSizeCmd() {
        PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(mPlaylistID);
        // A playlist missing from the container is treated as private and falls back to the
        // current terminal and user. Unlike prepareQueryCmd, empty values are passed on unchanged
        // here.
        String destination = playlist != null && playlist.isPublic() ? "*" : getCurrentAVTerminal();
        String user = playlist != null && playlist.isPublic() ? "*" : getCurrentUser();
        return new PCmdGetPlayList(mPlaylistID, destination, user);
    }

    @Override
    protected ProtocolCommand prepareQueryCmd(int from, int numTracks) {
        PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(mPlaylistID);
        String destination = playlist != null && playlist.isPublic() ? "*" : getCurrentAVTerminal();
        String user = playlist != null && playlist.isPublic() ? "*" : getCurrentUser();
        // Empty terminal or user strings are widened to "*" only for the track query. For example,
        // a private playlist whose current user is "" is queried with user "*" and the current
        // terminal.
        if (destination.isEmpty()) {
            destination = "*";
        }
        if (user.isEmpty()) {
            user = "*";
        }
        return new PCmdGetPlayListTracks(mPlaylistID, from, numTracks, destination, user);
    }

    @Override
    protected boolean handleResponse(ProtocolCommand responseCommand) {
        return super.handleResponse(responseCommand);
    }


    @Override
    public void requestSong(String idMovie) {

    }

    @Override
    public void requestPlayingMovie(String idMovie) {
    }

    @Override
    public void setPlaylistID(int playlistID) {
        mPlaylistID = playlistID;
    }

    @Override
    public PlayListObject getPlaylist(int playlistId) {
        return null;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }

    @Override
    public void createPlaylist(int displayId, String name, int type) {

    }

    @Override
    public void createPlaylist(int type, AVCondition avCondition, int i) {

    }

    @Override
    public void creationDone() {

    }

    @Override
    public void createPlaylist(String playlistName) {

    }

    @Override
    public void renamePlayList(String playlistName, int destId) {

    }

    @Override
    public void deletePlaylist(int playlistId) {

    }

    @Override
    public void deleteSongFromPlaylist(int playlistId, String indexes) {
        // Scope comes from the playlistId argument, not mPlaylistID, so edits can target any
        // playlist in the container. The indexes string is passed through as given.
        PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(playlistId);
        String destination = playlist != null && playlist.isPublic() ? "*" : getCurrentAVTerminal();
        String user = playlist != null && playlist.isPublic() ? "*" : getCurrentUser();
        PCmdDeletePlayListTracks cmd = new PCmdDeletePlayListTracks(playlistId, indexes, destination, user);
        ProtocolService.sendCommand(null, cmd);
    }

    @Override
    public void addSongsToPlaylist(int playlistId, String ids, int p) {
        PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(playlistId);
        String destination;
        String user;
        // Same scope rule as the other commands, written out in full: a missing playlist uses the
        // current terminal and user.
        if (playlist != null) {
            destination = playlist.isPublic() ? "*" : getCurrentAVTerminal();
            user = playlist.isPublic() ? "*" : getCurrentUser();
        } else {
            destination = getCurrentAVTerminal();
            user = getCurrentUser();
        }
        PCmdAddPlayListTracks addCmd = new PCmdAddPlayListTracks(playlistId, ids, -1, destination, user);
        ProtocolService.sendCommand(null, addCmd);
    }

    @Override
    public void private2Public(int playlistId) {

    }

    @Override
    public void addSongsToPlaylistWithCondition(int playlistId, int param2, AVCondition primaryKey) {
        PlayListObject playlist = ArcaApp.get().getBrowseAVManager().getPlayListContainer().getPlaylist(playlistId);
        String destination;
        String user;
        if (playlist != null) {
            destination = playlist.isPublic() ? "*" : getCurrentAVTerminal();
            user = playlist.isPublic() ? "*" : getCurrentUser();
        } else {
            destination = getCurrentAVTerminal();
            user = getCurrentUser();
        }
        // The tracks to add are described by the condition's year, genre, artist, album and title
        // fields, so primaryKey must not be null.
        PCmdAddPlayListTracks addCmd = new PCmdAddPlayListTracks(
                playlistId, -1, destination, user, primaryKey.year, primaryKey.genre,
                primaryKey.artist, primaryKey.album, primaryKey.title);
        ProtocolService.sendCommand(null, addCmd);
    }

    /**
     * The longer setQuery overloads chain down to the empty one-argument form, so search text has
     * no effect on this helper.
     */
    @Override
    public void setQuery(String query, String searchField, String timeFilterType, String timeFilter) {
        // not needed
        setQuery(query, searchField, timeFilterType);
    }

    @Override
    public void setQuery(String query, String searchField, String timeFilterType) {
        // not needed
        setQuery(query);
    }

    @Override
    public void setQuery(String query) {

    }

    @Override
    public void clear() {
        super.clear();
        // Reset after the base clear so the next size or query command does not reuse a stale
        // playlist id.
        mPlaylistID = -1;
    }
}

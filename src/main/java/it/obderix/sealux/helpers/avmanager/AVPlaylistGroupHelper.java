/*
 * Declares the playlist operations a concrete handler must provide on top of the base class's
 * chunked collection and listener notification. It adds no state or logic of its own, and forwards
 * the id and Plex flag unchanged to the base constructor. Subclasses supply creation, renaming,
 * private-to-public change, song addition and removal, and deletion.
 */
package it.obderix.sealux.helpers.avmanager;

import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.objects.av.PlayListObject;

public abstract class AVPlaylistGroupHelper extends AVGroupHandler {
	public AVPlaylistGroupHelper(int id, boolean isPlex) {
		super(id, isPlex);
	}

	public abstract PlayListObject getPlaylist(int idplayList);
	public abstract void creationDone();
	public abstract void createPlaylist(int type, AVCondition condition, int archive);
	public abstract void createPlaylist(int type, String name, int archive);
	public abstract void createPlaylist(String name);
    public abstract void private2Public(int pid);
	public abstract void renamePlayList(String newName, int playListId);
    public abstract void setPlaylistID(int playlistId);
    public abstract boolean isPrivate();
	public abstract void addSongsToPlaylist(int pid, String sids, int cmd);
    public abstract void addSongsToPlaylistWithCondition(int pid, int cmd, AVCondition avCondition);
	public abstract void deleteSongFromPlaylist(int plid, String sid);
	public abstract void deletePlaylist(int playlistId);
}

package it.obderix.sealux.helpers.avmanager.groups.legacy;

import android.util.LruCache;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.helpers.avmanager.AVPlaylistGroupHelper;
import it.obderix.sealux.objects.av.AVObject;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.playlist.PCmdDeletePlayList;
import it.obderix.sealux.protocol.playlist.PCmdGetAllPlayLists;
import it.obderix.sealux.protocol.playlist.PCmdNewPlayList;
import it.obderix.sealux.protocol.playlist.PCmdPlayListCount;
import it.obderix.sealux.protocol.playlist.PCmdUpdatePlayList;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* on Arcaplayer audio playlist can be used to both 
 * implement private and public playlists.
 * 
 */
public class PlayListGroupHelper extends AVPlaylistGroupHelper {
	private static Logger Log = LoggerFactory.getLogger(PlayListGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	int cacheSize = 10;
	LruCache<Integer, PlayListObject> mPlayListObjsCache = new LruCache<Integer, PlayListObject>(cacheSize);
	private boolean isPrivate; 	// this flag will be used knowing if this is a private or public playlist

	public PlayListGroupHelper(boolean isPrivate) {
		// isPrivate picks the group number passed to the base and the terminal/user scope of every
		// count and listing.
		super(isPrivate ? 14 : 13, false);
		this.isPrivate = isPrivate;
	}

	@Override
	protected ProtocolCommand prepareSizeCmd() {
		// Public playlists span all terminals and users; private ones are limited to the current
		// terminal and user. Keep this in step with prepareQueryCmd.
		String terminalId = isPrivate ? getCurrentAVTerminal() : "*";
		String userId = isPrivate ? getCurrentUser() : "*";
		return new PCmdPlayListCount(terminalId, userId);
	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {
		String terminalId = isPrivate ? getCurrentAVTerminal() : "*";
		String userId = isPrivate ? getCurrentUser() : "*";		
		return new PCmdGetAllPlayLists( offset, count, terminalId, userId, "*", "*");
	}
	
	@Override
	protected boolean handleResponse(ProtocolCommand cmd) {
		return super.handleResponse(cmd);
	}

	@Override
	public void setQuery(String tag, String user, String avterminal, String query) {
		// Every overload reduces to the tag-only form; user, terminal and query are ignored.
		setQuery(tag);
	}
	
	@Override
	public void setQuery(String tag, String user, String avterminal) {
		setQuery(tag);
	}
	
	@Override
	public void setQuery(String tag) {
		String query = "";
		if (!tag.isEmpty())
			query = "%" + tag + "%";
	}

	@SuppressWarnings("unchecked")
	@Override
	public PlayListObject getPlaylist(int id) {
		// Linear scan of the loaded objects. An id that is not loaded is looked up in the cache,
		// and returns null if not cached either.
		for(PlayListObject playlist:(HashSet<PlayListObject>) (HashSet) mDataObjs) {
			if (playlist.getPlayListlId() == id) {
				mPlayListObjsCache.put(id, playlist);
				return playlist;
			}
		}
		return mPlayListObjsCache.get(id);
	}
	
	@Override
	public void createPlaylist(int parentId, String name, int avType) {
		// not implemented...
	}
	@Override
	public void createPlaylist(int parentId, AVCondition cnd, int avType) {
		// not implemented...
	}
	@Override
	public void deletePlaylist(int plid) {
		// Sent with no receiver, so the outcome is not reported back here.
		ProtocolService.sendCommand(null, new PCmdDeletePlayList(plid));
	}

	@Override
	public void addSongsToPlaylist(int iDPlayList, String ischain, int index) {
	}

	@Override
	public void deleteSongFromPlaylist(int iDPlayList, String songId) {
	}

	@Override
	protected void onAddedAVObject(AVObject obj) {
		super.onAddedAVObject(obj);
		// Stamps each added playlist with this helper's scope, so objects from the public helper
		// report as public.
		if (obj instanceof PlayListObject)
			((PlayListObject)obj).setPublic(!isPrivate);
	}

	@Override
	public void setPlaylistID(int playlistId) {
		
	}

	@Override
	public void creationDone() {
		
	}

	@Override
	public void addSongsToPlaylistWithCondition(int contextId, int avType,
			AVCondition cond) {
		
	}

	@Override
	public void createPlaylist(String name) {
		String terminalid = getCurrentAVTerminal();
		String userid = getCurrentUser();
		
		// A new playlist is scoped to the current terminal and user.
		ProtocolService.sendCommand(null, new PCmdNewPlayList(terminalid, userid, name, "", 0));
	}

	@Override
	public void renamePlayList(String name, int plid) {
		getPlaylist(plid);
		
		ProtocolService.sendCommand(null, new PCmdUpdatePlayList(getCurrentAVTerminal(), getCurrentUser(), name, "", plid));
	}

	@Override
	public void private2Public(int plid) {
		// plid must belong to a loaded or cached playlist, or pl is null. The local flag flips before the
		// update is sent. The update widens scope to "*" and keeps the current description as the
		// name.
		PlayListObject pl = getPlaylist(plid);
		pl.setPublic(true);
		
		ProtocolService.sendCommand(null, new PCmdUpdatePlayList("*", "*", pl.getDesc(), "", plid));
	}

    /**
     * 
     * @return true if this is a private playlist
     */
    @Override
    public boolean isPrivate() {
    	return this.isPrivate;
    }

	@Override
	public void clear() {
		super.clear();
		// isPrivate survives clear(); only the loaded data and the cache are reset.
		mPlayListObjsCache.evictAll();
	}

	@Override
	public void requestSong(String songid) {
		//(not implemented)	
	}
	
	@Override
	public void requestPlayingMovie(String movieid)   {
		// (not implemented)
	}

	
}

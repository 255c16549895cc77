/*
 * Pages audio/video catalogue entries from a protocol service into a shared set in chunks, and
 * reports that set to registered listeners. collect() clears the set and sends the subclass's size
 * command; the size reply sets mSize and calls first(), which asks for the first chunk through
 * requestAVObject(). Every command in a query reply passes through handleResponse(), which turns
 * it into a domain object, adds it to mDataObjs and notifies listeners once the set size equals
 * mCollectedNum. Callers then use hasNext() and next() for further chunks, except for the two Plex
 * season and episode helpers, whose query receiver asks for them itself. mProcessing makes
 * collect() return early while a run is marked active; it is cleared on notification, on an ack,
 * or 2000 ms after a chunk request.
 */
package it.obderix.sealux.helpers.avmanager;

import android.os.Bundle;
import android.os.ResultReceiver;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.avmanager.groups.legacy.PlayListSongsGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.EpisodesShowPlexGroupHelper;
import it.obderix.sealux.helpers.avmanager.groups.plex.SeasonsShowPlexGroupHelper;
import it.obderix.sealux.helpers.i18nmanager.LocaleManager;
import it.obderix.sealux.objects.AVTerminal;
import it.obderix.sealux.objects.av.AVObject;
import it.obderix.sealux.objects.av.AudioAlbum;
import it.obderix.sealux.objects.av.AudioArtist;
import it.obderix.sealux.objects.av.AudioObject;
import it.obderix.sealux.objects.av.AudioVideoGenre;
import it.obderix.sealux.objects.av.EpisodeShow;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.objects.av.PlayListObject;
import it.obderix.sealux.objects.av.SeasonShow;
import it.obderix.sealux.objects.av.Show;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdAck;
import it.obderix.sealux.protocol.multimedia.PCmdMediaArtist;
import it.obderix.sealux.protocol.multimedia.PCmdMediaBrowse;
import it.obderix.sealux.protocol.multimedia.PCmdMediaCount;
import it.obderix.sealux.protocol.multimedia.PCmdMediaEpisodeObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGenre;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAlbumObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetItemObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaSeasonObj;
import it.obderix.sealux.protocol.multimedia.PCmdMediaShowObj;
import it.obderix.sealux.protocol.playlist.PCmdGetPlayList;
import it.obderix.sealux.protocol.playlist.PCmdPlayListCount;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexGetPlayList;
import it.obderix.sealux.protocol.playlist_plex.PCmdPlexPlayListCount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***********************************************************************
 * Base class for managing Audio/Video elements
 * 
 **********************************************************************/
public abstract class AVGroupHandler {
	private static Logger Log = LoggerFactory.getLogger(AVGroupHandler.class.getSimpleName());

	/**
	 * Upper bound on how far one request reaches past the current position; first() and next() cap
	 * the requested end index with it.
	 */
	private int DATA_CHUNK_SIZE = 20;

    /**
     * Total count taken from the size reply; hasNext() compares the set size against it.
     */
    protected int mSize;
    /**
     * Set size expected once the outstanding chunk has arrived; requestAVObject() sets it to the
     * chunk's end index, and handleResponse() notifies listeners when the set reaches exactly this
     * size.
     */
    protected int mCollectedNum;
	private boolean mProcessing;

	/**
	 * Holds String ids, AVObject subclasses, genres and artists mixed together. Being a HashSet,
	 * objects equal under equals() are kept once, so a repeated entry does not raise size(), which
	 * also serves as the next offset and query index.
	 */
	protected HashSet<Object> mDataObjs;

    /**
     * Read only by getCurrentUser(), where it picks the placeholder for a terminal with no logged
     * user.
     */
    private boolean mIsPlex = false;

	private static void DEBUG(String msg){
		Log.debug(msg);
	}
	
	private static void INFO(String msg){
		Log.info(msg);
	}
	
	private static void ERROR(String msg){
		Log.error(msg);
	}

	private static void ERROR(String msg, Throwable t){
		Log.error(msg, t);
	}

    /**
     * The id is passed unchanged to listeners. init() runs here, before any subclass constructor
     * body, so both sets exist before a subclass can touch them.
     */
    public AVGroupHandler(int id, boolean isPlex){
		this.mHandlerType = id;
        this.mIsPlex = isPlex;
		init();	
	}

	abstract protected ProtocolCommand prepareSizeCmd();
	/**
	 * The second argument is the same value that is stored in mCollectedNum, the chunk's end index
	 * computed by first() or next().
	 */
	abstract protected ProtocolCommand prepareQueryCmd(int offset, int limit);
	
	public abstract void setQuery(String q);
	public abstract void setQuery(String q, String qFilter, String qFilterValue);
	public abstract void setQuery(String q, String qFilter, String qFilterValue, String sort);
	public abstract void requestPlayingMovie(String movieId);
	public abstract void requestSong(String songId);
	
	/**
	 * Sends the first chunk request once the size is known. With mSize 45 it requests (1, 20);
	 * with mSize 7 it requests (1, 7). With mSize 0 or below, no request is sent: listeners get
	 * the emptied set straight away, and mProcessing is left as it is.
	 */
	protected void first(){
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Start first");
		
		int max = (mSize < DATA_CHUNK_SIZE) ? mSize : DATA_CHUNK_SIZE;
		if (max > 0){
			requestAVObject(1, max);
		}
		else {
			//notify no items if there are no available
			mDataObjs.clear();
			Iterator<AVDataListener> i = mListeners.iterator();
			while(i.hasNext()){
				AVDataListener listener = i.next();
				listener.onUpdateData(mHandlerType, mDataObjs);
			}
		}
		
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End first");
	}
	
	/**
	 * Runs on the normal-priority handler. A reply with no "commands" list returns before first()
	 * is called, so listeners hear nothing for that collect().
	 */
	private ResultReceiver mGetSizeResultReceiver = new ResultReceiver(
			ArcaApp.get().getNormalPriorityHandler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			ArrayList<ProtocolCommand> commands = resultData
					.getParcelableArrayList("commands");
			if (commands == null) {
				if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
					DEBUG("onReceiveResult(): empty commands");
				}
				return;
			}

			// only the first command carries the size
			for (ProtocolCommand command : commands) {
				if (command instanceof PCmdMediaCount) {
					PCmdMediaCount pCmdMediaCount = (PCmdMediaCount) command;
					mSize = pCmdMediaCount.getCount();
				}
				else if (command instanceof PCmdMediaGetSeqSize) {
                    PCmdMediaGetSeqSize pCmdMediaGetSeqSize = (PCmdMediaGetSeqSize) command;
                    mSize = pCmdMediaGetSeqSize.getSize();
                }
				else if (command instanceof PCmdPlayListCount) {
					PCmdPlayListCount pCmdPlayListCount = (PCmdPlayListCount) command;
					mSize = pCmdPlayListCount.getSize();
				}
				else if (command instanceof PCmdGetPlayList){
					PCmdGetPlayList pCmdGetPlayList = (PCmdGetPlayList) command;
					mSize = pCmdGetPlayList.getPlayListSize();
				}
                else if (command instanceof PCmdPlexPlayListCount) {
                    PCmdPlexPlayListCount pCmdPlexPlayListCount = (PCmdPlexPlayListCount) command;
                    mSize = pCmdPlexPlayListCount.getSize();
                }
                else if (command instanceof PCmdPlexGetPlayList){
                    PCmdPlexGetPlayList pCmdPlexGetPlayList = (PCmdPlexGetPlayList) command;
                    mSize = pCmdPlexGetPlayList.getPlayListSize();
                }

				// Reached even when the first command is none of the types above; mSize then keeps
				// its previous value.
				first();
				break;
			}
		};
	};

    public void setIsPlex(boolean value){
        mIsPlex = value;
    }

	/**
	 * Replaces both sets, so any listeners registered before this call are dropped.
	 */
	public void init(){

		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG(this+"Start init()");

		mDataObjs = new HashSet<>();
		mListeners = new HashSet<>();
		
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End init()");
	}
	
	/**
	 * Does nothing while mProcessing is set. Otherwise it empties the set, so that size() restarts
	 * at 0 before the size reply arrives.
	 */
	public void collect(){
		ERROR(" Start collect()");
		
		if (mProcessing){
			ERROR(" collect av data is alredy processing: " + mProcessing);
			return;
		}

		mDataObjs.clear();

		ProtocolCommand pCmd = prepareSizeCmd();
		ProtocolService.sendCommand(mGetSizeResultReceiver, pCmd);
	}

	/**
	 * With 20 objects held and mSize 45 this is true; it turns false once the set reaches 45.
	 */
	public boolean hasNext() {
		return mDataObjs.size() < mSize;
	}

	/**
	 * Uses the current set size as the offset. With 20 held and mSize 45 it requests (20, 40);
	 * with 40 held it requests (40, 45).
	 */
	public void next() {
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Start next");
		
		int max = (mSize < (mDataObjs.size() + DATA_CHUNK_SIZE)) ? mSize
				: (mDataObjs.size() + DATA_CHUNK_SIZE);
		requestAVObject(mDataObjs.size(), max);
		
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End next");
	}

	/**
	 * Returns the live set, so later replies, acks and clear() change what the caller holds.
	 */
	public HashSet<Object> getDataObjs() {
		return mDataObjs;
	}
	
	/**
	 * Marks a chunk as in flight, schedules the flag's reset on the low-priority handler, records
	 * max as the size to wait for, and then sends the subclass's query.
	 */
	private void requestAVObject(int offset, int max) {
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Start requestAVObject("+offset+","+max+")");
		
		mProcessing = true;

		// reset the processing flag after a timeout
		ArcaApp.get().getLowPriorityHandler().postDelayed(new Runnable() {
			@Override public void run() {
				mProcessing = false;
			}}, 2000);
		
		mCollectedNum = max;
		ProtocolCommand pCmd = prepareQueryCmd(offset, max);
		ProtocolService.sendCommand(mQueryResultReceiver, pCmd);
		
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End requestAVObject()");
	}

	/**
	 * Handles a chunk reply. For the Plex season and episode helpers it also requests the next
	 * chunk after each reply, until hasNext() is false, so the whole list loads without the
	 * caller. Other subclasses wait for the caller to call next().
	 */
	protected ResultReceiver mQueryResultReceiver = new ResultReceiver(
			ArcaApp.get().getNormalPriorityHandler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Start mQueryResultReceiver()");

			ArrayList<ProtocolCommand> commands = resultData
					.getParcelableArrayList("commands");
			if (commands == null) {
				if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
					DEBUG("onReceiveResult(): empty commands");
				}
				return;
			}
			
			for (ProtocolCommand command : commands) {
				handleResponse(command);
			}

			if (AVGroupHandler.this instanceof EpisodesShowPlexGroupHelper ||
				AVGroupHandler.this instanceof SeasonsShowPlexGroupHelper){
				if (hasNext()){
					next();
				}
			}

			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End mQueryResultReceiver()");
		};
	};
	
	/**
	 * Gathers audio ids from PCmdMediaGetAudioObj commands in reply order and ignores other
	 * command types. It passes the list to playSongs() only when this handler is an
	 * AVAudioGroupHelper; a reply with no audio commands still passes an empty list.
	 */
	protected ResultReceiver mGetNextSongsReceiver = new ResultReceiver(
			ArcaApp.get().getNormalPriorityHandler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			ArrayList<ProtocolCommand> commands = resultData
					.getParcelableArrayList("commands");
			if (commands == null) {
				if (ArcaApp.ENABLE_LOGS_AV_MANAGER) {
					DEBUG("onReceiveResult(): empty commands");
				}
				return;
			}
			
			ArrayList<String> songs = new ArrayList<String>();
			for (ProtocolCommand command : commands) {	
				
				if (command instanceof PCmdMediaGetAudioObj) {
					if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGetAudioObj : " + command.toString());
					PCmdMediaGetAudioObj pCmd = (PCmdMediaGetAudioObj) command;
					
					songs.add(pCmd.getAudioId());
				} 
			}
			
			if (AVGroupHandler.this instanceof AVAudioGroupHelper){
				((AVAudioGroupHelper)AVGroupHandler.this).playSongs(songs);
			}
		};
	};
	
	/**
	 * Converts one reply command by type and adds the result to mDataObjs, then checks whether the
	 * chunk is complete. That check also runs for command types no branch handles. Every path
	 * returns false.
	 */
	protected boolean handleResponse(ProtocolCommand command){
		if (command instanceof PCmdMediaGetItemObj) {
			PCmdMediaGetItemObj pCmd = (PCmdMediaGetItemObj) command;
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in ITEM : " + pCmd.toString());

			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("type : " + pCmd.getSeqType());
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("list : " + pCmd.getItemlist());

			// The item command carries a delimited list of ids; each id is stored as a plain
			// String, with no query index and no onAddedAVObject() call.
			String ids = pCmd.getItemlist();

			String idFiels[] = null;

			//server sends different delimiters depending on the used client
            if (ArcaApp.isUsingPlexClient()){
                idFiels = ids.split(",");
            }
            else {
                idFiels = ids.split(";");
            }

			// For a Plex client, "12,15,15" adds two entries, because the set keeps "15" once.
			for (String songId:idFiels){
				mDataObjs.add(songId);
			}
		}
		else if (command instanceof PCmdMediaGetAlbumObj) {
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGetAlbumObj : " + command.toString());
			PCmdMediaGetAlbumObj pCmd = (PCmdMediaGetAlbumObj) command;
			AudioAlbum aa = new AudioAlbum(pCmd.getGaType(), pCmd.getTitle(), pCmd.getKey(), pCmd.getPos(),
					pCmd.getArtist(), pCmd.getYear(), pCmd.getGenre(),pCmd.getThumbnailUrl(), pCmd.getCoverUrl());

			// Uses the server's position when present, otherwise the set size before this add. A
			// present position must be a decimal integer string, or Integer.parseInt throws.
			if (pCmd.getPos() == null){
				aa.setQueryIndex(mDataObjs.size());
			}
			else {
				aa.setQueryIndex(Integer.parseInt(pCmd.getPos()));
			}
			
			mDataObjs.add(aa);

			if (ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got audio album : " + aa.toString());
			onAddedAVObject(aa);
		} 
		else if (command instanceof PCmdMediaGetAudioObj) {
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGetAudioObj : " + command.toString());
			PCmdMediaGetAudioObj pCmd = (PCmdMediaGetAudioObj) command;
			AudioObject ao = pCmd.toAudioObject(LocaleManager.getMultimediaSelectedLanguage());

            //necessario per le canzoni nelle playlist per avere la lista completa
            if (AVGroupHandler.this instanceof PlayListSongsGroupHelper){
                ao.setAllowDuplicate(true);
            }

			// The index is the set size before the add: the first object gets 0 and the next gets
			// 1, as long as each add grows the set.
			ao.setQueryIndex(mDataObjs.size());
			mDataObjs.add(ao);

			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got AudioObject: " + ao.toString());

			onAddedAVObject(ao);

		} 
		else if (command instanceof PCmdMediaGetVideoObj) {
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGetVideoObj : " + command.toString());
			PCmdMediaGetVideoObj pCmd = (PCmdMediaGetVideoObj) command;
			Movie m = pCmd.toMovie(LocaleManager.getMultimediaSelectedLanguage());

			m.setQueryIndex(mDataObjs.size());
			mDataObjs.add(m);
			
			onAddedAVObject(m);
		}
		else if (command instanceof PCmdMediaShowObj ){
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaShowObj : " + command.toString());
			PCmdMediaShowObj pCmd = (PCmdMediaShowObj) command;
			Show s = pCmd.toShow();

			s.setQueryIndex(mDataObjs.size());
			mDataObjs.add(s);

			onAddedAVObject(s);
		}
		else if (command instanceof PCmdMediaSeasonObj ){
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaSeasonObj : " + command.toString());
			PCmdMediaSeasonObj pCmd = (PCmdMediaSeasonObj) command;
			SeasonShow s = pCmd.toSeason();

			s.setQueryIndex(mDataObjs.size());
			mDataObjs.add(s);

			onAddedAVObject(s);
		}
		else if (command instanceof PCmdMediaEpisodeObj ){
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaEpisodeObj : " + command.toString());
			PCmdMediaEpisodeObj pCmd = (PCmdMediaEpisodeObj) command;
			EpisodeShow s = pCmd.toEpisode(LocaleManager.getMultimediaSelectedLanguage());

			s.setQueryIndex(mDataObjs.size());
			mDataObjs.add(s);

			onAddedAVObject(s);
		}
		
		else if (command instanceof PCmdGetPlayList){
            // Playlist objects get no query index.
            PCmdGetPlayList pCmd =  ((PCmdGetPlayList)command);
			PlayListObject plo = new PlayListObject(pCmd.getPlayListId(), pCmd.getPlayListSize(),
					pCmd.getPterm(), pCmd.getPuser(), pCmd.getDesc(), pCmd.getCreationDate(),
                    pCmd.getMOdified(), pCmd.getAuthor());

			mDataObjs.add(plo);
			
			onAddedAVObject(plo);
		} else if (command instanceof PCmdPlexGetPlayList){
			PCmdPlexGetPlayList pCmd = (PCmdPlexGetPlayList) command;
			// The Plex variant passes getUser() in the slot that PCmdGetPlayList fills with
			// getPterm(), and null in the getPuser() slot.
			PlayListObject plo = new PlayListObject(pCmd.getPlayListId(), pCmd.getPlayListSize(),
					pCmd.getUser(), null, pCmd.getDesc(), pCmd.getCreationTime(), pCmd.getModifyTime(), pCmd.getAuthor());

			mDataObjs.add(plo);

			onAddedAVObject(plo);
		}
		else if (command instanceof PCmdMediaBrowse){	
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaBrowse : " + command.toString());
			PCmdMediaBrowse pCmdMB = (PCmdMediaBrowse)command;

		}
		
		else if (command instanceof PCmdMediaGenre){
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaGenre : " + command.toString());
			PCmdMediaGenre pCmdMG = (PCmdMediaGenre)command;
			// Genres and artists are added without a query index and without onAddedAVObject().
			AudioVideoGenre aavg = new AudioVideoGenre(pCmdMG.getID(),pCmdMG.getName());
			mDataObjs.add(aavg);
		}
		
		else if (command instanceof PCmdMediaArtist){
			if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("Got PCmd in PCmdMediaArtist : " + command.toString());
			PCmdMediaArtist pCmdMA = (PCmdMediaArtist)command;
			AudioArtist aa = new AudioArtist(pCmdMA.getID(),pCmdMA.getName());
			mDataObjs.add(aa);
		}
		
		else if (command instanceof PCmdAck){
            // force the update of the view
            mProcessing = false;
            // With both mCollectedNum and the set at 0, the check below holds, so listeners
            // receive an empty set immediately.
            mCollectedNum = 0;
			mDataObjs.clear();
		}
		
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG(this+"data obj size: " + mDataObjs.size()+ " <--->"+mCollectedNum);

		// Example: after next() from 20 held objects, mCollectedNum is 40, and listeners are told
		// once 20 more distinct objects have arrived. Only exact equality triggers this, so a set
		// that stops short of the target sends nothing.
		if (mDataObjs.size() == mCollectedNum) {
			onUpdateAllListeners();
		}
		return false;
	}

	
	/**
	 * Hook that does nothing here. It is called after albums, audio objects, movies, shows,
	 * seasons, episodes and playlists are added, but not after ids, genres or artists.
	 */
	protected void onAddedAVObject(AVObject avo){
	}
	
	/**
	 * mProcessing is cleared even with no listeners, e.g. while a page is being replaced, so the
	 * new page's collect is not ignored. Listeners receive the live set, not a copy.
	 */
	protected void onUpdateAllListeners(){
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG(this+"  send to listeners: " + mListeners.size());

		//PROCESSING CLEARED
		mProcessing = false;
		// a copy, as a listener may be added or removed while they are told
		Iterator<AVDataListener> i = new ArrayList<>(mListeners).iterator();
		while (i.hasNext()) {
			AVDataListener f = i.next();
			f.onUpdateData(mHandlerType, mDataObjs);
		}
	}

	/**
	 * Its null initializer runs before the constructor body, so the set that init() creates
	 * replaces it.
	 */
	private HashSet<AVDataListener> mListeners = null;
	private final int mHandlerType;

	/**
	 * A HashSet keeps a listener added twice only once. The new listener is not sent the data
	 * already held.
	 */
	public void addListener(AVDataListener listener){
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("Start "+this + " addListener [" + mListeners.size() + "]:" + listener);

		mListeners.add(listener);

		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("End   "+this + " addListener size:" + mListeners.size());
		
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("  ");
	}
	
	/**
	 * The loop only logs the listeners that remain.
	 */
	public void removeListener(AVDataListener listener){
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("Start "+this + " removeListener["+mListeners.size()+"]:"+listener);
		
		mListeners.remove(listener);
		
		Iterator<AVDataListener> i = mListeners.iterator();
		while (i.hasNext()) {
			AVDataListener l = i.next();
			if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("  listener:" + l);
		}
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("End   "+this + " removeListener:" + mListeners.size());
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER) INFO("  ");
	}
	
	/**
	 * Resets the data and counters and drops every listener; mProcessing is left unchanged.
	 */
	public void clear(){
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG(this+"Start clear()");
		mDataObjs.clear();
		mSize = 0;
		mCollectedNum = 0;
		mListeners.clear();
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("End clear()");
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted filter literal, e.g. it's
	 * becomes it''s.
	 */
	protected String prepareC3(String filter){
		return filter.replaceAll("'","''");
	}

	/**
	 * Appends a clause to a filter, after " and " when the filter already holds one. An empty
	 * filter gives the clause after a space: " id == 7", while "title ~ 'a'" gives
	 * "title ~ 'a' and id == 7".
	 */
	protected String andClause(String filter, String clause){
		return filter + (filter.isEmpty() ? " " : " and ") + clause;
	}

	private void setProcessing(boolean processing){
		mProcessing = processing;
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("setProcessing: "+mProcessing);
	}
	
	public boolean isProcessing(){
		if(ArcaApp.ENABLE_LOGS_AV_MANAGER) DEBUG("isProcessing: "+mProcessing);
		return mProcessing;
	}
	
	/**
	 * Gives the selected terminal id as decimal text, e.g. 3 gives "3", and the wildcard "*" when
	 * the selected id is -1.
	 */
	protected String getCurrentAVTerminal(){
		int avtid = ObjectStore.get().getSelectedAVTerminal();

		
		//If avtid == -1, then it is need to return an existing avT
		if (avtid == -1){
			return "*";
		}

		return Integer.toString(avtid);
	}
	
	/**
	 * Looks up the terminal for the selected terminal id and area. A missing terminal, or a null
	 * or empty user, yields "" for Plex and "*" otherwise.
	 */
	protected String getCurrentUser(){

		AVTerminal avT = ObjectStore.get().getAVTerminalByAreaId(ObjectStore.get().getSelectedAVTerminal(), ObjectStore.get().getSelectedAreaId());

        String user = (avT == null) ? null : avT.getLoggeduser();

        //empty user has not the same meaning of nonLogged, so be force to no user
		if (user == null || user.isEmpty()){
			return mIsPlex ? "" : "*";
		}
		else {
			return user;
		}
	}
}

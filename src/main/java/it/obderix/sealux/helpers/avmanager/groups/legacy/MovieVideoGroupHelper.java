/*
 * Lists movies page by page for an AVVideoGroupHelper and resolves single movies by id for
 * playback. setQuery builds the filter used by both the "vo_as_movieseq" size command and the
 * title-ordered page command. Lookups scan the loaded objects first and then a ten-entry LRU cache
 * refreshed on every hit, so a movie scrolled out of the loaded page can still be found; otherwise
 * requestPlayingMovie fetches that id through the shared query receiver. A separate receiver turns
 * a resume-point reply into a play command.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.LruCache;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.ObjectStore;
import it.obderix.sealux.helpers.avmanager.AVVideoGroupHelper;
import it.obderix.sealux.objects.av.Movie;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetResumePoint;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalSetPlay;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoSeq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieVideoGroupHelper extends AVVideoGroupHelper {
	private static Logger Log = LoggerFactory.getLogger(MovieVideoGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	private String mFilter;
	/**
	 * Read once by the next field's initializer, so it must stay declared above mMovieCache;
	 * otherwise the cache would be built with size 0, which LruCache rejects.
	 */
	private int cacheSize = 10;
	private LruCache<String, Movie> mMovieCache = new LruCache<String, Movie>(cacheSize);

	public MovieVideoGroupHelper() {
		super(7, false);
	}

	@Override
	protected ProtocolCommand prepareSizeCmd() {
		return new PCmdMediaGetSeqSize("vo_as_movieseq",
				getCurrentAVTerminal(), getCurrentUser(),
				mFilter, "");

	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {
		return new PCmdMediaGetVideoSeq("vo_as_movieseq", 
				getCurrentAVTerminal(), getCurrentUser(),
				offset, count, mFilter, "", "vo_order_title" , "-1");
		

	}

	@Override
	protected boolean handleResponse(ProtocolCommand cmd) {
		return super.handleResponse(cmd);
	}
	
	@Override
	public void setQuery(String tag, String user, String avterminal, String query) {
		setQuery(tag, user, avterminal);
	}

	@Override
	public void setQuery(String tag, String user, String avterminal) {
		String query = tag.isEmpty() ? "*" : "%" + tag + "%";
		// Field order is user, terminal, *, query, and only the query goes through prepareText;
		// setQuery("") yields "*;*;*;" + prepareText("*").
		mFilter = user + ";" + avterminal + ";" + "*" + ";"+  ProtocolCommand.prepareText(query) ;
	}

	@Override
	public void setQuery(String tag) {
		setQuery(tag, "*", "*");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Movie getCurrentPlayingMovie(String idMovie) {
		// Null is rejected up front because LruCache throws on a null key.
		if (idMovie == null)
			return null;

		// mDataObjs is cast through a raw HashSet, which assumes every loaded object is a Movie;
		// each hit is re-cached to keep it recent.
		for(Movie movie:(HashSet<Movie>) (HashSet) mDataObjs) {
			if (movie.getId().equals(idMovie)) {
				mMovieCache.put(idMovie, movie);
				return movie;
			}
		}
		// if you can't find movie in the list, it has been over scrolled
		// then find it in the cache
		return mMovieCache.get(idMovie);
	}

	@Override
	public Movie getMovie(String idMovie) {
		return getCurrentPlayingMovie(idMovie);
	}

	@Override
	public void requestPlayingMovie(String idMovie) {
		if (getCurrentPlayingMovie(idMovie) != null)
			return;
		// Asks for just this movie id on the selected terminal; the reply goes to the inherited
		// query receiver.
		PCmdMediaGetVideoSeq cmd = new PCmdMediaGetVideoSeq(Integer.toString(ObjectStore.get().getSelectedAVTerminal()), "*", idMovie);
		ProtocolService.sendCommand(mQueryResultReceiver, cmd);
	}
	
	private ResultReceiver mAVTerminalGetResumePoint = new ResultReceiver(ArcaApp.get().getNormalPriorityHandler()) {
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			ArrayList<ProtocolCommand> cmds = resultData.getParcelableArrayList("commands");

			if (cmds == null) {
				if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
					DEBUG("onReceiveResult(): empty commands");
				return;
			}
			// only the first command of the result is considered
			Iterator<ProtocolCommand> iterator = cmds.iterator();
			if (iterator.hasNext()) {
				ProtocolCommand cmd = iterator.next();
				// Any other command type is ignored; for a resume point, its id and start info
				// feed the play command, which is sent without a reply receiver.
				if (cmd instanceof PCmdAVTerminalGetResumePoint) {
					PCmdAVTerminalGetResumePoint cmdResumePoint = (PCmdAVTerminalGetResumePoint)cmd;
					// start video
					PCmdAVTerminalSetPlay cmdSetPlay = new PCmdAVTerminalSetPlay(ObjectStore.get().getSelectedAVTerminal(), "video", "5", cmdResumePoint._getId(), cmdResumePoint._getStartinfo());
					ProtocolService.sendCommand(null, cmdSetPlay);
				}
			}
		}


	};

	@Override
	public void clear() {
		super.clear();
		mFilter = "";
		// Evicting the cache stops lookups after a clear from returning movies of the previous
		// listing.
		mMovieCache.evictAll();
	}

	@Override
	public void requestSong(String oid) {
		// (Not implemented)
	}

}

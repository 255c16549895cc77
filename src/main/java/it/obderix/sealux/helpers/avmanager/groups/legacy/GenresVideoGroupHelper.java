/*
 * Supplies the paged video-genre listing for an AVGroupHandler via "vo_as_stringseq" narrowed to
 * "vo_seq_genre", sending the same filter in the size and the page command. Every setQuery
 * overload funnels into the one-argument form, so only the tag affects results. setQuery must run
 * before the commands are built, because mFilter is null until then and empty after clear.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetVideoSeq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenresVideoGroupHelper extends AVGroupHandler {

	
	private static Logger Log = LoggerFactory.getLogger(GenresVideoGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	private String mFilter;

	public GenresVideoGroupHelper() {
		super(6, false);
	}
	@Override
	protected ProtocolCommand prepareSizeCmd() {
		return new PCmdMediaGetSeqSize("vo_as_stringseq",getCurrentAVTerminal(), getCurrentUser(), mFilter, "vo_seq_genre");
	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {

		// Unlike the audio string sequences, this video page request passes "-1" as its last
		// argument, as the movie listing query does.
		return new PCmdMediaGetVideoSeq("vo_as_stringseq", getCurrentAVTerminal(), getCurrentUser(), offset, count, mFilter, "vo_seq_genre", "", "-1");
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
		setQuery(tag);
	}

	@Override
	public void setQuery(String tag) {
		String query = tag.isEmpty() ? "*" : "%" + tag + "%";
		// Only four fields here, with the tag second: "drama" gives "*;" + prepareText("%drama%")
		// + ";*;*", and an empty tag puts prepareText("*") in that slot.
		mFilter =  "*;" + ProtocolCommand.prepareText(query)+";"+  "*"  + ";"+ "*";
	}

	@Override
	public void clear() {
		super.clear();
		mFilter = "";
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

/*
 * Supplies the paged artist listing for an AVGroupHandler, using "ao_as_stringseq" narrowed to
 * "ao_seq_artist" for both the count and the page request. Every setQuery overload ends in the
 * one-argument form, so user and terminal never reach the filter and only the tag does. setQuery
 * must run before the commands are built, since mFilter is null until then and empty after clear.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioSeq;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistsAudioGroupHelper extends AVGroupHandler {

	
	private static Logger Log = LoggerFactory.getLogger(ArtistsAudioGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	private String mFilter;

	public ArtistsAudioGroupHelper() {
		super(2, false);
	}

	@Override
	protected ProtocolCommand prepareSizeCmd() {
		return new PCmdMediaGetSeqSize("ao_as_stringseq",getCurrentAVTerminal(), getCurrentUser(), mFilter, "ao_seq_artist");
	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {
		return new PCmdMediaGetAudioSeq("ao_as_stringseq",getCurrentAVTerminal(), getCurrentUser(), offset, count, mFilter, "ao_seq_artist", "", "");
	}
	
	@Override
	protected boolean handleResponse(ProtocolCommand cmd) {
		return super.handleResponse(cmd);
	}

	@Override
	public void setQuery(String tag, String user, String avterminal, String query) {
		setQuery(tag, user, avterminal);
	}

	/**
	 * User and terminal are discarded here, so the filter is the same whatever values they hold.
	 */
	@Override
	public void setQuery(String tag, String user, String avterminal) {
		setQuery(tag);
	}

	@Override
	public void setQuery(String tag) {
		String query = tag.isEmpty() ? "*" : "%" + tag + "%";
		// The query sits in the third of five fields: "jazz" gives "*;*;" + prepareText("%jazz%")
		// + ";*;*", and an empty tag puts prepareText("*") there instead.
		mFilter =  "*;*;" + ProtocolCommand.prepareText(query)  + ";*;*";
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

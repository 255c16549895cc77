/*
 * Supplies the paged album listing for an AVGroupHandler. setQuery builds a five-field semicolon
 * filter from a tag, user and terminal, and the size and page commands both carry that filter
 * under "ao_as_albumseq", with pages in "ao_order_album" order. setQuery must run before either
 * command is built, because mFilter is null until then and empty after clear.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioSeq;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumsAudioGroupHelper extends AVGroupHandler {

	
	private static Logger Log = LoggerFactory.getLogger(AlbumsAudioGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	private String mFilter;

	public AlbumsAudioGroupHelper() {
		super(3, false);
	}

	@Override
	protected ProtocolCommand prepareSizeCmd() {
		return new PCmdMediaGetSeqSize("ao_as_albumseq", getCurrentAVTerminal(), getCurrentUser(), mFilter, "");
	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {
		return new PCmdMediaGetAudioSeq("ao_as_albumseq",getCurrentAVTerminal(), getCurrentUser(), offset, count, mFilter, "", "ao_order_album", "");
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
	public void setQuery(String tag,String user, String avterminal) {
		// An empty tag matches everything as "*"; otherwise it is wrapped for a substring match,
		// so "rock" becomes "%rock%".
		String query = tag.isEmpty() ? "*" : "%" + tag + "%";
		// Field order is *, terminal, user, query, *, with user and query passed through
		// prepareText; setQuery("rock") yields "*;*;" + prepareText("*") + ";" +
		// prepareText("%rock%") + ";*".
		mFilter =  "*;" + avterminal + ";" + ProtocolCommand.prepareText(user) + ";" + ProtocolCommand.prepareText(query) + ";*";
	}

	@Override
	public void setQuery(String tag) {
		setQuery(tag, "*", "*");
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

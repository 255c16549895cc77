/*
 * Supplies the paged genre listing for an AVGroupHandler through "ao_as_stringseq" narrowed to
 * "ao_seq_genre", sending the same filter in the size and the page command. All three setQuery
 * overloads reduce to the tag alone, ignoring user, terminal and the extra query text. setQuery
 * has to run before the commands are built, since mFilter starts null and clear leaves it empty.
 */
package it.obderix.sealux.helpers.avmanager.groups.legacy;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.avmanager.AVGroupHandler;
import it.obderix.sealux.protocol.ProtocolCommand;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetAudioSeq;
import it.obderix.sealux.protocol.multimedia.PCmdMediaGetSeqSize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenresAudioGroupHelper extends AVGroupHandler {

	
	private static Logger Log = LoggerFactory.getLogger(GenresAudioGroupHelper.class.getSimpleName());

	private static void DEBUG(String s) {
		if (ArcaApp.ENABLE_LOGS_AV_MANAGER)
			Log.debug(s);
	}
	private static void ERROR(String s) { Log.error(s); }
	private static void ERROR(String s, Throwable t) { Log.error(s, t); }
	
	private String mFilter;

	public GenresAudioGroupHelper() {
		super(1, false);
	}

	@Override
	protected ProtocolCommand prepareSizeCmd() {
		return new PCmdMediaGetSeqSize("ao_as_stringseq", getCurrentAVTerminal(), getCurrentUser(), mFilter, "ao_seq_genre");
	}

	@Override
	protected ProtocolCommand prepareQueryCmd(int offset, int count) {
		return new PCmdMediaGetAudioSeq("ao_as_stringseq", getCurrentAVTerminal(), getCurrentUser(), offset, count, mFilter, "ao_seq_genre", "", "");
	}
	
	@Override
	protected boolean handleResponse(ProtocolCommand cmd) {
		return super.handleResponse(cmd);
	}

	@Override
	public void setQuery(String tag, String user, String avterminal, String query) {
		setQuery(tag);
	}

	@Override
	public void setQuery(String tag, String user, String avterminal) {
		setQuery(tag);
	}

	@Override
	public void setQuery(String tag) {
		// An empty tag becomes the match-all "*"; otherwise "pop" becomes "%pop%".
		String tag1 = tag.isEmpty() ? "*" : "%" + tag + "%";
		// Five fields with the tag second, where the artist filter puts it third: "pop" gives "*;"
		// + prepareText("%pop%") + ";*;*;*".
		mFilter =  "*;" + ProtocolCommand.prepareText(tag1)+";"+  "*"  + ";"+ "*" +";" + "*";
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

package it.obderix.sealux.events;

import it.obderix.sealux.events.generic.AVCondition;
import it.obderix.sealux.objects.av.AudioObject;

/**
 * Describe an event of addition of a track to a Playlist, either by AVCondition keys or by AudioObject.
 * The stored position is the given index plus one.
 */
public class TrackAddedToPlaylistEvent {
	public AudioObject audioObject = null;
	/**
	 * The -1 default is always replaced, since both constructors set position; e.g. index 0 is
	 * stored as 1.
	 */
	public int position = -1;
	public AVCondition condKeys = null;

	/**
	 * Leaves audioObject null, while the other constructor leaves condKeys null, so each event
	 * carries exactly one of them.
	 */
	public TrackAddedToPlaylistEvent(AVCondition condKeys, int i) {
		audioObject = null;
		this.condKeys = condKeys;
		position = i + 1;
	}

	public TrackAddedToPlaylistEvent(AudioObject obj, int pos) {
		audioObject = obj;
		position = pos + 1;
	}
}

package it.obderix.sealux.events;

import it.obderix.sealux.objects.av.AudioObject;

/** Describe an event of tracks appended to a Playlist. */
public class TracksAppendedToPlaylistEvent {
    /**
     * Holds one AudioObject for the appended tracks, stored exactly as given.
     */
    public AudioObject audioObject;
    public TracksAppendedToPlaylistEvent(AudioObject object) {
        audioObject = object;
    }
}

package it.obderix.sealux.events;

/**
 * Describe an event of deletion of a track from a Playlist.
 */
public class TrackRemovedFromPlaylistEvent {

    public final int trackPosition;

    /**
     * Stored one-based: a zero-based trackPos of 2 becomes trackPosition 3.
     */
    public TrackRemovedFromPlaylistEvent(int trackPos) {
        this.trackPosition = trackPos + 1;
    }

}

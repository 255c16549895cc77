package it.obderix.sealux.events;

/**
 * Fired when a playlist is clicked.
 */
public class PlayListClickedEvent {

    /**
     * Holds the clicked playlist's id and its track count, both as given.
     */
    public int playListId;
    public int tracksCount;

    public PlayListClickedEvent(int id, int tracksCount) {
        this.playListId = id;
        this.tracksCount = tracksCount;
    }

}

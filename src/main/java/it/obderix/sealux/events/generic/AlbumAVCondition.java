/*
 * Condition setting only the album field; the other four stay "*".
 */
package it.obderix.sealux.events.generic;

public class AlbumAVCondition extends AVCondition {
    public AlbumAVCondition(String album) {
        this.album = album;
    }
};

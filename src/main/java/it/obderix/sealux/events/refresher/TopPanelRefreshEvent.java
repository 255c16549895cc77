package it.obderix.sealux.events.refresher;

/**
 * Marker event with no data; its type alone carries the meaning.
 */
public class TopPanelRefreshEvent {
    // no properties!
}

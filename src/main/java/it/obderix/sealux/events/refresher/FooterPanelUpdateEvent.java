package it.obderix.sealux.events.refresher;

/**
 * Marker event with no data; its type alone tells receivers what to do.
 */
public class FooterPanelUpdateEvent {
    // no properties!
}

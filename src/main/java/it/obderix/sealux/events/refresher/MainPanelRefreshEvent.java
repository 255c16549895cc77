package it.obderix.sealux.events.refresher;

/**
 * Marker event with no data; receivers act on its type alone.
 */
public class MainPanelRefreshEvent {
    // no properties!
}

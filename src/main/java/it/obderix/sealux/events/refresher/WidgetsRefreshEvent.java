package it.obderix.sealux.events.refresher;

/**
 * Marker event with no data; receivers react to the type alone.
 */
public class WidgetsRefreshEvent {
    // no properties!
}

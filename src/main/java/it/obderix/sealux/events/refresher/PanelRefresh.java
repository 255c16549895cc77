package it.obderix.sealux.events.refresher;

/**
 * PanelRefresh is just an empty event class.
 */

public class PanelRefresh {
}

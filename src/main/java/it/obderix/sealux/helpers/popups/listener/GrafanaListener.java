/*
 * Single no-argument callback fired for timeserie changes, per its name.
 */
package it.obderix.sealux.helpers.popups.listener;

public interface GrafanaListener {
    void onChangedTimeserie();
}

/*
 * Contract for data sources driven by the background fetch job: fetch asynchronously, then run the
 * callback.
 */
package it.obderix.sealux.helpers.schedulejob.jobs;

import it.obderix.sealux.protocol.ProtocolEngine;

public interface NotificationDataJobInterface {
    void updateLastAsync(ProtocolEngine engine, Runnable callback);
    void init();
    void deinit();
}

/*
 * Base for self-rescheduling polls on the app's normal priority handler. Each run sends the
 * subclass's command, asks the subclass for the next delay and posts itself again unless polling
 * is disabled. start, stop and refresh control that loop, and the isStopped flag makes a run that
 * is already queued exit without sending. Subclasses usually choose between getPollingTime and
 * getRetryTime based on reachability, and those two share the retry counter that makes the retry
 * delay grow.
 */
package it.obderix.sealux.helpers.avpoller.events;

import it.obderix.sealux.ArcaApp;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * This class manage the Auto Commands Sending:
 * ==> Amp Db
 * ==> Amp Volume
 * ==> Amp Mute and maybe other events with constant polling
 */
public abstract class AVPollingEvent {

    protected static final int DISABLE_POLLING = -1;
    /**
     * The logger is static, so each subclass constructor replaces the logger used by every event.
     */
    protected static Logger Log;

    private int zoneID;
    private int avTid;
    private int retry = 0;

    private void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
            Log.debug(message);
    }

    private void ERROR(String message) {
        Log.error(message);
    }

    private void ERROR(String message, Throwable throwable) {
        Log.error(message, throwable);
    }

    protected abstract void sendCommand();

    protected abstract long getRefreshInterval();

    public AVPollingEvent(int pZoneID, int pAvTid) {
        this.zoneID = pZoneID;
        this.avTid = pAvTid;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStopped)
                return;

            if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
                DEBUG(getID() + " Send Command:");
            sendCommand();

            //schedule the next run
            long refreshInterval = getRefreshInterval();
            if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER) {
                DEBUG(getID() + "   refresh:" + refreshInterval);
            }
            // When a subclass returns DISABLE_POLLING, the loop ends after this single send.
            if (refreshInterval != DISABLE_POLLING) {
                ArcaApp.get().getNormalPriorityHandler().postDelayed(mRunnable, refreshInterval);
            }
        }
    };

    private boolean isStopped = true;

    public void start() {
        isStopped = false;
        if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
            DEBUG(getID() + " start()");
        ArcaApp.get().postNormalThread(this, mRunnable);
    }

    public void stop() {
        this.isStopped = true;
        if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
            DEBUG(getID() + " stop()");
        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mRunnable);
    }

    public void refresh() {
        // The queued copy is removed first so that the runnable is never queued twice, which would
        // double the polling rate; isStopped is left as is, so refreshing a stopped event queues a
        // run that returns without sending.
        ArcaApp.get().getNormalPriorityHandler().removeCallbacks(mRunnable);
        ArcaApp.get().postNormalThread(this, mRunnable);
    }

    public int getZoneID() {
        return zoneID;
    }

    public int getAvTid() {
        return avTid;
    }

    public String getID() {
        return getClass() + ":" + getZoneID() + ":" + getAvTid();
    }

    protected long getRetryTime() {
        // Each unreachable poll adds one second: calls 1, 2 … 119 give 2 s, 3 s … 120 s, and call
        // 120 wraps retry to 0, is forced to 1 and gives 2 s again.
        retry++;
        retry %= 120;
        if (retry == 0) retry = 1;
        return TimeUnit.SECONDS.toMillis(1) * (retry + 1);
    }

    protected long getPollingTime() {
        // A reachable poll resets the backoff, so the next failure starts again from 2 s.
        retry = 0;
        return TimeUnit.SECONDS.toMillis(2);
    }

    @Override
    public String toString() {
        return getID();
    }
}

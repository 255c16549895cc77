/*
 * Keeps a registry of AV polling events keyed by their string ID and drives their lifecycle.
 * addEvent starts a new event, or refreshes the event already registered under the same ID.
 * removeEvent stops one event and drops it, looked up by class and zone. start, stop, refresh and
 * deinit apply the same call to every registered event. All map access happens under the map's own
 * lock, so calls from different threads see a consistent set, and init just clears whatever a
 * previous session left behind.
 */
package it.obderix.sealux.helpers.avpoller;

import android.util.Log;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;
import it.obderix.sealux.helpers.avpoller.events.AVPollingEvent;
import it.obderix.sealux.protocol.multimedia.PCmdAVTerminalGetInfo;

import java.util.HashMap;

/**
 * This class monitors the multimedia terminals status.
 */
public class AVPollingManager implements ArcaManager {
    private final static String TAG = AVPollingManager.class.getSimpleName();

    private boolean mIsUnreachable;

    /**
     * Keyed by AVPollingEvent.getID(), which joins class, zone and terminal, so at most one event
     * of a given kind per zone and terminal is registered.
     */
    private HashMap<String, AVPollingEvent> mEvents = new HashMap<>();
    private int mConnError = 0;

    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
            Log.d(TAG, message);
    }

    private static void ERROR(String message) {
        Log.e(TAG, message);
    }

    private static void ERROR(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public void init() {
        deinit();
    }

    public void addEvent(AVPollingEvent pEvent) {
        DEBUG("addEvent:" + pEvent);
        // An event whose zone ID is -1 is ignored entirely; AVInfoEvent passes zone 0 and so is
        // accepted.
        if (pEvent.getZoneID() != -1) {
            synchronized (mEvents) {
                if (!mEvents.containsKey(pEvent.getID())) {
                    pEvent.start();
                    mEvents.put(pEvent.getID(), pEvent);
                } else {
                    // The passed instance is discarded without being started, and the existing
                    // event with the equal ID is polled again at once.
                    if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
                        DEBUG(" already present:" + pEvent.getZoneID());
                    mEvents.get(pEvent.getID()).refresh();
                }
            }
        }
    }

    public void removeEvent(int pZoneID, Class pClass) {
        if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
            DEBUG("removeEvent " + pClass + ":" + pZoneID);
        synchronized (mEvents) {
            AVPollingEvent removeEvent = null;
            // Matching uses the exact runtime class, not subclasses, and takes the first hit;
            // stopping before removal cancels that event's pending runnable.
            for (AVPollingEvent event : mEvents.values()) {
                if (event.getClass().equals(pClass) && pZoneID == event.getZoneID()) {
                    removeEvent = event;
                    break;
                }
            }

            if (ArcaApp.ENABLE_LOGS_AV_POLLING_MANAGER)
                DEBUG("removeEvent event:" + removeEvent);

            if (removeEvent != null) {
                removeEvent.stop();
                mEvents.remove(removeEvent.getID());
            }
        }
    }

    public void start() {
        synchronized (mEvents) {
            for (AVPollingEvent event : mEvents.values()) {
                event.start();
            }
        }
    }

    public void stop() {
        synchronized (mEvents) {
            for (AVPollingEvent event : mEvents.values()) {
                event.stop();
            }
        }
    }

    public void refresh() {
        synchronized (mEvents) {
            for (AVPollingEvent event : mEvents.values()) {
                event.refresh();
            }
        }
    }

    /**
     * Each event is stopped before the clear so that no runnable keeps reposting itself after the
     * map is empty.
     */
    public void deinit() {
        synchronized (mEvents) {
            for (AVPollingEvent event : mEvents.values()) {
                event.stop();
            }
            mEvents.clear();
        }
    }

    public boolean hasCmdType(int pCmdType) {
        // Only the AV terminal info command type is claimed by this manager.
        if (pCmdType == PCmdAVTerminalGetInfo.cmd_type ) {
            return true;
        }
        return false;
    }
}

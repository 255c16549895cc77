/*
 * Registry that owns one AlarmSystemsGroupHelper per alarm system UUID. Helpers are created
 * explicitly by createAlarmSystem and looked up with get. deinit empties the registry.
 */
package it.obderix.sealux.helpers.alarmsystems;

import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.ArcaManager;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmSystemsManager implements ArcaManager {

    private static Logger Log = LoggerFactory.getLogger(AlarmSystemsManager.class.getSimpleName());

    private static void DEBUG(String message) {
        if (ArcaApp.ENABLE_LOGS_NOTIFICATION_MANAGER) Log.debug(message);
    }

    private static void ERROR(String message) {
        Log.error(message);
    }

    private static void ERROR(String message, Throwable e) {
        Log.error(message, e);
    }

    private HashMap<String, AlarmSystemsGroupHelper> mGroups;

    /**
     * init is empty, so calling it before the map is created has no effect.
     */
    public AlarmSystemsManager() {
        init();
        mGroups = new HashMap<String, AlarmSystemsGroupHelper>();
    }

    @Override
    public void init() {
    }

    @Override
    public void deinit() {
        mGroups.clear();
    }

    /**
     * An existing helper for the same UUID is replaced, and its cached programs are dropped from
     * the registry.
     */
    public AlarmSystemsGroupHelper createAlarmSystem(String uuid) {
        final AlarmSystemsGroupHelper alarmSystemsGroupHelper = new AlarmSystemsGroupHelper(uuid);
        mGroups.put(uuid, alarmSystemsGroupHelper);
        return alarmSystemsGroupHelper;
    }

    /**
     * Returns null for a UUID that createAlarmSystem never registered, or after deinit.
     */
    public AlarmSystemsGroupHelper get(String uuid) {
        return mGroups.get(uuid);
    }
}

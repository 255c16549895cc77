/*
 * Keeps one process-wide set of object ids picked for a scene. add and remove post an
 * AsObjectUpdate on the default EventBus only when the set really changes, so a duplicate add or
 * an absent remove sends nothing. getDevices wraps each id in a new SceneDevice, in the HashSet's
 * order, which is not the order of adding.
 */
package it.obderix.sealux.helpers;

import de.greenrobot.event.EventBus;

import it.obderix.sealux.events.AsObjectUpdate;
import it.obderix.sealux.objects.SceneDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton that stores the ids of the devices to save inside a scene.
 */

public class SceneDevicesMap {

    private static SceneDevicesMap instance;

    /**
     * The set is static but is created in the constructor, which createSingleton lets run only
     * while instance is null.
     */
    private static Set<Integer> devicesToSave;

    /**
     * The unsynchronized null check avoids locking once the instance exists, and createSingleton
     * checks again under the lock.
     */
    public static SceneDevicesMap get() {
        if (instance == null) {
            instance = createSingleton();
        }
        return instance;
    }

    private static synchronized SceneDevicesMap createSingleton() {
        if (instance == null) {
            instance = new SceneDevicesMap();
        }
        return instance;
    }

    private SceneDevicesMap() {
        devicesToSave = new HashSet<>();
    }

    public ArrayList<SceneDevice> getDevices() {
        ArrayList<SceneDevice> results = new ArrayList<>();
        Object[] arrayDevices = devicesToSave.toArray();

        for (Object objectToConvert : arrayDevices) {
            Integer objectId = (Integer) objectToConvert;
            results.add(new SceneDevice(objectId.intValue()));
        }
        return results;
    }

    public boolean isEmpty() {
        return devicesToSave.isEmpty();
    }

    public void add(final int oid) {
        if (!devicesToSave.contains(oid)) {
            devicesToSave.add(oid);
            EventBus.getDefault().post(new AsObjectUpdate());
        }
    }

    public boolean contains(final int oid) {
        return devicesToSave.contains(oid);
    }

    public void remove(final int oid) {
        if (devicesToSave.contains(oid)) {
            devicesToSave.remove(oid);
            EventBus.getDefault().post(new AsObjectUpdate());
        }
    }

    /**
     * Unlike add and remove, clearing posts no update event, so listeners are not told.
     */
    public void clear() {
        devicesToSave.clear();
    }

    public <T> void prepareDevices(final Class<T> clazz) {
    }
}

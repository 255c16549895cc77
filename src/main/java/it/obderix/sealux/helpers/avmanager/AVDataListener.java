package it.obderix.sealux.helpers.avmanager;

import java.util.HashSet;

/**
 * Interface to obtain av data
 */
public interface AVDataListener {

    /**
     * Data arrives grouped under an integer key, and the set holds no duplicates.
     */
    void onUpdateData(int key, HashSet<Object> objects);
}

/*
 * In this stub, arrays exist only after connect() stores them by UID. getAllArrays() copies them
 * at the moment of the call.
 */
package com.tpd.inform.api;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the storage-array API: the arrays are devices, not reached here. It keeps the
 * arrays that connect() registers and tells the connection listeners about each.
 */
public final class TPDApi {

    private static final TPDApi INSTANCE = new TPDApi();

    private final List<TPDConnectionListener> listeners = new CopyOnWriteArrayList<>();

    private final ArrayManager arrayManager = new ArrayManager();

    public static TPDApi getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void addConnectionListener(final TPDConnectionListener listener) {
        this.listeners.add(listener);
    }

    public ArrayManager getArrayManager() {
        return this.arrayManager;
    }

    /**
     * Registers the array as connected at the given address and calls every listener.
     */
    public void connect(final String address, final TPDStorageArray array) {
        this.arrayManager.arrays.put(array.getArrayUID(), array);
        for (TPDConnectionListener listener : this.listeners) {
            listener.connected(address, array.getArrayUID());
        }
    }

    /**
     * The connected arrays.
     */
    public static final class ArrayManager {

        private final Map<String, TPDStorageArray> arrays = new ConcurrentHashMap<>();

        public IList<TPDStorageArray> getAllArrays() {
            final List<TPDStorageArray> snapshot = new ArrayList<>(this.arrays.values());
            return snapshot::iterator;
        }

        public TPDStorageArray getArray(final String arrayUID) {
            return this.arrays.get(arrayUID);
        }
    }
}

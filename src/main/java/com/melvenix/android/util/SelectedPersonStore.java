/*
 * Lazily created singleton holding one untyped object passed between callers; setObject replaces
 * it and clear sets it back to null, with no locking.
 */
package com.melvenix.android.util;

public class SelectedPersonStore {
    private Object object;

    private static SelectedPersonStore instance = null;

    private SelectedPersonStore() {

    }

    public static SelectedPersonStore getInstance() {
        if (instance == null) {
            instance = new SelectedPersonStore();
        }
        return instance;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void clear() {
        this.object = null;
    }
}

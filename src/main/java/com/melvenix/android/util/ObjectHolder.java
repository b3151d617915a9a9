/*
 * Lazily created singleton holding one shared Object slot for passing a value between components;
 * setObject overwrites the slot and clear empties it.
 */
package com.melvenix.android.util;

public class ObjectHolder {
    private static ObjectHolder instance = null;
    private Object object;

    private ObjectHolder() {
    }

    public static ObjectHolder getInstance() {
        if (instance == null) {
            instance = new ObjectHolder();
        }
        return instance;
    }

    public Object getObject() {
        return this.object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void clear() {
        this.object = null;
    }
}

/*
 * Singleton wrapper that forwards every DbOperations call to the writable database from
 * MelvenixDbManager's helper. That database is fetched again on each call and never cached. Its id
 * column is always BaseColumns._ID, and clear() does nothing.
 */
package com.galvonex.database;

import android.provider.BaseColumns;

import com.melvenix.android.dao.MelvenixDbManager;

public final class PlainDatabase extends AbstractDbWrapper {
    private static PlainDatabase instance;

    private static final String TAG = PlainDatabase.class.getSimpleName();

    private PlainDatabase() {
    }

    public static PlainDatabase getInstance() {
        if (instance == null) {
            synchronized (PlainDatabase.class) {
                if (instance == null) {
                    instance = new PlainDatabase();
                }
            }
        }

        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            // Closes the database the helper returns at this moment; the next getInstance builds a
            // new wrapper.
            instance.close();
            instance = null;
        }
    }

    @Override
    protected Object getDatabase() {
        // Fetched on every call, so whatever the helper currently holds is used.
        return MelvenixDbManager.getHelper().getWritableDatabase();
    }

    public String getIdColumn() {
        return BaseColumns._ID;
    }

    public synchronized void clear() {
    }
}

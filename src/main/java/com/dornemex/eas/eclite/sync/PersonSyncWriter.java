package com.dornemex.eas.eclite.sync;

import android.content.ContentValues;

import com.melvenix.android.dao.PersonDataHelper;

import java.util.List;

/**
 * Writes batches of synced person rows into the person table. With local rows present, a row
 * updates the person of the same personId (or is inserted when there is none); otherwise rows are
 * inserted as they come.
 */
public class PersonSyncWriter {

    private static final PersonSyncWriter INSTANCE = new PersonSyncWriter();

    public static PersonSyncWriter getInstance() {
        return INSTANCE;
    }

    /** A null or empty batch writes nothing. */
    public void insertPersons(List<ContentValues> values, boolean hasLocal) {
        PersonDataHelper.getInstance().bulkSave(values, hasLocal, false, false);
    }
}

package com.dornemex.eas.eclite.store;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

/**
 * Open helper for a database file kept in a given directory (dbPath/dbName) instead of the app's
 * default database folder; the directory is created when missing.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String dbPath, String dbName,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseFile(dbPath, dbName), factory, version);
    }

    private static String databaseFile(String dbPath, String dbName) {
        if (dbPath == null || dbPath.length() == 0) {
            return dbName;
        }
        File dir = new File(dbPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, dbName).getAbsolutePath();
    }
}

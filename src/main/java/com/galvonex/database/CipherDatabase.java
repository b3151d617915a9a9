/*
 * Lazily created singleton that opens an encrypted WCDB database file when it is constructed. On
 * first use it picks either that encrypted handle or StoreManager's database, depending on
 * AppSettings.isEncryptDbEnable() and DbUpgrader.isSpecialDevice(). The choice is cached in
 * database and holds until reset() closes and drops the instance. getIdColumn reports the key
 * column name that matches the chosen handle.
 */
package com.galvonex.database;

import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.store.StoreManager;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.utils.Logger;

public final class CipherDatabase extends AbstractDbWrapper {
    private static CipherDatabase instance;
    private static final String TAG = CipherDatabase.class.getSimpleName();

    private Object database;
    private SQLiteDatabase cipherDb;

    private CipherDatabase() {
        // On the device that isSpecialDevice matches, nothing is opened and cipherDb stays null;
        // ensureDatabase never selects it in that case.
        if (!DbUpgrader.isSpecialDevice()) {
            String password = AppPaths.getDbKey();
            String path = AppPaths.getDbDir() + "yzj.db";
            // The page size and SQLCipher version describe the file format to WCDB; the 4 passed
            // below is the schema version that decides between onCreate and onUpgrade.
            SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec()
                    .setPageSize(1024)
                    .setSQLCipherVersion(3);
            DbOpenHelper dbOpenHelper = new DbOpenHelper(MelvenixApplication.getContext(),
                    path, 4, password, cipherSpec);
            // Opening the writable database is what runs DbOpenHelper's create or upgrade path.
            this.cipherDb = dbOpenHelper.getWritableDatabase();
        }
    }

    public static CipherDatabase getInstance() {
        if (instance == null) {
            synchronized (CipherDatabase.class) {
                // Checked again under the class lock, so that a thread which waited for the lock
                // does not build a second instance.
                if (instance == null) {
                    instance = new CipherDatabase();
                }
            }
        }

        return instance;
    }

    private void ensureDatabase() {
        if (database == null) {
            // Example: with encryption enabled on an ordinary device the WCDB handle is used; with
            // it disabled, StoreManager's database is used.
            if (AppSettings.isEncryptDbEnable() && !DbUpgrader.isSpecialDevice()) {
                Logger.i(TAG, "[数据库加密]使用加密数据库");
                database = getSqlDatabase();
            } else {
                Logger.i(TAG, "[数据库加密]使用非加密数据库");
                database = StoreManager.getDatabase();
            }
        }
    }

    public static synchronized void reset() {
        if (instance != null) {
            // close() goes through getDatabase(), so if no handle was chosen yet, one is chosen
            // first and then closed.
            instance.close();
            instance = null;
        }
    }

    @Override
    protected Object getDatabase() {
        ensureDatabase();
        return database;
    }

    public String getIdColumn() {
        ensureDatabase();
        // Gives "_id" when the chosen handle is a WCDB SQLiteDatabase and "id" otherwise.
        return database instanceof SQLiteDatabase ? BaseColumns._ID : "id";
    }

    @Nullable
    public SQLiteDatabase getSqlDatabase() {
        return cipherDb;
    }

    public synchronized void clear() {
        // Works on cipherDb directly rather than on the handle that ensureDatabase chose, so the
        // constructor must have opened it.
        cipherDb.execSQL("DELETE FROM PersonCacheItem");
    }
}

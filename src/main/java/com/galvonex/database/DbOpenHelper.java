/*
 * WCDB open helper for the encrypted file; the key string is passed as bytes together with the
 * cipher spec. A new database gets the person table, its indexes and the secret-person table. An
 * upgrade rebuilds the person table through DbUpgrader and then ensures the secret-person table
 * exists.
 */
package com.galvonex.database;

import android.content.Context;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.SecretPersonCacheDao;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

class DbOpenHelper extends SQLiteOpenHelper {
    DbUpgrader dbUpgrader = null;

    DbOpenHelper(Context context, String name,
                 int version, String pass, SQLiteCipherSpec cipherSpec) {
        // getBytes() encodes the key in the platform default charset.
        super(context, name, pass.getBytes(), cipherSpec, null, version, null);
    }

    private void initCommonTables(SQLiteDatabase db) {
        // people
        PersonDataHelper.createPersonIndex(db);
    }

    private void createTables(SQLiteDatabase db) {
        // people
        db.execSQL(PersonDataHelper.PersonTable.TABLE.getSQL());
        PersonDataHelper.createPersonIndex(db);
        // secret people
        SecretPersonCacheDao.SecretPersonCacheTable.TABLE.createTable(db);
    }

    private void createExtraTables(SQLiteDatabase db) {
        // secret people
        SecretPersonCacheDao.SecretPersonCacheTable.TABLE.createOrUpdate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A new DbUpgrader is built for each upgrade, because it keeps column lists in instance
        // fields.
        this.dbUpgrader = new DbUpgrader();

        // Example: an upgrade from 3 to 4 rebuilds PersonCacheItem, while an upgrade from 1 to 4
        // only runs createExtraTables.
        if (oldVersion >= 2) {
            dbUpgrader.upgradeTable(db);
            // Indexes move with the renamed table to _tmp and are dropped along with it, so the
            // recreated table needs them again.
            initCommonTables(db);
        }

        createExtraTables(db);
    }
}

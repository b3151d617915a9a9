/*
 * Keeps LoginPersonTemp records of id, name and profile in the "login" table through the shared
 * MelvenixDbManager helper. A row is added only when its id is not stored yet, and rows are read
 * back by id or by id plus name. Only the profile is rewritten by id, and rows are deleted by id
 * plus name.
 */
package com.galvonex.account.login.db;

import android.content.ContentValues;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.account.domain.LoginPersonTemp;

/**
 * Single-table store of login people keyed by id. Every method holds MelvenixDbManager.DBLock, so
 * these reads and writes never interleave with each other.
 */
public class LoginStorage {
    /**
     * This is the schema for the table that the methods below address by the literal name "login".
     * It declares name and profile, and toContentValues also writes an id.
     */
    public static final class LoginTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("login")
                .addColumn("name", ColumnDef.ColumnType.TEXT)
                .addColumn("profile", ColumnDef.ColumnType.TEXT);
    }

    /**
     * All three fields are copied as given, so null values become nulls in the row.
     */
    private ContentValues toContentValues(LoginPersonTemp personTemp) {
        ContentValues values = new ContentValues();
        values.put("id", personTemp.id);
        values.put("name", personTemp.name);
        values.put("profile", personTemp.profile);
        return values;

    }

    /**
     * A duplicate id is ignored silently: the stored name and profile are not replaced, and
     * updateProfile is the way to change a profile.
     */
    public void insertIfAbsent(LoginPersonTemp personTemp) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            // queryById takes DBLock again. Java monitors are reentrant, so this nests without
            // blocking, and the check and insert run as one step against the other methods.
            LoginPersonTemp persistentDO = queryById(personTemp.id);
            if (persistentDO == null) {
                db.insert("login", null, toContentValues(personTemp));
            }
        }
    }

    /**
     * Returns the first row matching both id and name, or null. The cursor is closed before
     * returning.
     */
    public LoginPersonTemp queryByIdAndName(String id, String name) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            Cursor cursor = db.query("login", null, "id= ? and name= ?", new String[]{id, name}, null, null, null);
            LoginPersonTemp data = null;
            if (cursor.moveToFirst()) {
                data = new LoginPersonTemp();
                data.id = cursor.getString(cursor.getColumnIndex("id"));
                data.name = cursor.getString(cursor.getColumnIndex("name"));
                data.profile = cursor.getString(cursor.getColumnIndex("profile"));
            }
            cursor.close();
            return data;
        }
    }


    /**
     * Returns the number of rows changed, which is 0 when the id is not stored; the name is left
     * untouched.
     */
    public int updateProfile(String id, String profile) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("profile", profile);
            return db.update("login", values, "id= ?", new String[]{id});
        }
    }

    /**
     * A row is removed only if both id and name match. The return value is the number of rows
     * deleted.
     */
    public int deleteByIdAndName(String id, String name) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            return db.delete("login", "id= ? and name= ?", new String[]{id, name});
        }
    }

    /**
     * Works like queryByIdAndName but matches on id alone, returning the first such row or null.
     */
    public LoginPersonTemp queryById(String id) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            Cursor cursor = db.query("login", null, "id= ?", new String[]{id}, null, null, null);
            LoginPersonTemp data = null;
            if (cursor.moveToFirst()) {
                data = new LoginPersonTemp();
                data.id = cursor.getString(cursor.getColumnIndex("id"));
                data.name = cursor.getString(cursor.getColumnIndex("name"));
                data.profile = cursor.getString(cursor.getColumnIndex("profile"));
            }
            cursor.close();
            return data;
        }
    }
}

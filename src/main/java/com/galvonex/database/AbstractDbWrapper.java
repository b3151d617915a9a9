/*
 * Forwards each DbOperations call to the object that the subclass's getDatabase() returns, which
 * may be either a WCDB SQLiteDatabase or a platform android.database.sqlite.SQLiteDatabase. Most
 * methods fetch that object once, test it with instanceof against the WCDB class, and otherwise
 * cast it to the platform class, so any other type ends in a ClassCastException. getDatabase() is
 * called again for every operation. A transaction started with beginTransaction therefore only
 * lines up with later setTransactionSuccessful and endTransaction calls if the subclass keeps
 * returning the same object.
 */
package com.galvonex.database;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class AbstractDbWrapper implements DbOperations {
    /**
     * Package-private, so only classes in this package can extend the wrapper.
     */
    AbstractDbWrapper() {}

    /**
     * Must return one of the two SQLiteDatabase types, because every method below casts the result
     * to one of them.
     */
    protected abstract Object getDatabase();

    @Override
    public void beginTransaction() {
        // Kept in a local so that the instanceof test and the call act on the same object, even if
        // a later getDatabase() call returns a different one.
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).beginTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).beginTransaction();
        }
    }

    /**
     * Not part of DbOperations; the subclasses' reset() methods call it to release the current
     * handle.
     */
    public void close() {
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).close();
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).close();
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        Object db = getDatabase();
        // Returns the number of rows deleted by whichever engine is underneath.
        return db instanceof SQLiteDatabase
                ? ((SQLiteDatabase) db).delete(table, whereClause, whereArgs)
                : ((android.database.sqlite.SQLiteDatabase) db).delete(table, whereClause, whereArgs);
    }

    @Override
    public void endTransaction() {
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).endTransaction();
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).endTransaction();
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).execSQL(sql);
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).execSQL(sql);
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException{
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).execSQL(sql, bindArgs);
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).execSQL(sql, bindArgs);
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        Object db = getDatabase();
        // Follows the SQLiteDatabase contract: the new row ID, or -1 if the insert failed.
        return db instanceof SQLiteDatabase
                ? ((SQLiteDatabase) db).insert(table, nullColumnHack, values)
                : ((android.database.sqlite.SQLiteDatabase) db).insert(table, nullColumnHack, values);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // There is no platform branch here, because the returned Cursor is WCDB's; the handle must
        // be a WCDB database for query and rawQuery.
        return ((SQLiteDatabase) getDatabase()).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return ((SQLiteDatabase) getDatabase()).rawQuery(sql, selectionArgs);
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues values) {
        Object db = getDatabase();
        // Replace inserts the row, or replaces an existing row on a constraint conflict; the
        // return value is the same as insert.
        return db instanceof SQLiteDatabase
                ? ((SQLiteDatabase) db).replace(table, nullColumnHack, values)
                : ((android.database.sqlite.SQLiteDatabase) db).replace(table, nullColumnHack, values);
    }

    @Override
    public void setTransactionSuccessful() {
        Object db = getDatabase();
        if (db instanceof SQLiteDatabase) {
            ((SQLiteDatabase) db).setTransactionSuccessful();
        } else {
            ((android.database.sqlite.SQLiteDatabase) db).setTransactionSuccessful();
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        Object db = getDatabase();
        return db instanceof SQLiteDatabase
                ? ((SQLiteDatabase) db).update(table, values, whereClause, whereArgs)
                : ((android.database.sqlite.SQLiteDatabase) db).update(table, values, whereClause, whereArgs);
    }
}

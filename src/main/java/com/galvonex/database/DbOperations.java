/*
 * Database calls shared by the two wrappers, modelled on SQLiteDatabase's signatures. Cursors and
 * SQLException come from WCDB, so callers see one set of types whichever engine is underneath.
 * Transactions follow SQLiteDatabase's rule: begin, mark successful, then end; ending without
 * marking successful rolls back.
 */
package com.galvonex.database;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;

public interface DbOperations {
    void beginTransaction();
    int delete(String table, String whereClause, String[] whereArgs);
    void endTransaction();
    void execSQL(String sql) throws SQLException;
    void execSQL(String sql, Object[] bindArgs) throws SQLException;
    long insert(String table, String nullColumnHack, ContentValues values);
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
    Cursor rawQuery(String sql, String[] selectionArgs);
    long replace(String table, String nullColumnHack, ContentValues values);
    void setTransactionSuccessful();
    int update(String table, ContentValues values, String selection, String[] selectionArgs);
}

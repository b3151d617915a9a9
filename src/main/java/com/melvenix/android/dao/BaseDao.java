/*
 * Base for table DAOs. Each instance records the session network at construction along with a
 * category, which subclasses put into their own selections. It offers insert, bulk insert, query
 * and update on a named table. Each database method holds MelvenixDbManager.DBLock while it works,
 * and writes run inside a transaction.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.config.SessionConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

/**
 * 按 network 和 category 区分数据的 DAO 基类
 *
 * @param <T> model的类型
 */
public abstract class BaseDao<T> {

    protected String mNetwork;
    protected String mCategory;

    public BaseDao(String cate) {
        // The network is read once here, so a later network switch is not seen by an existing DAO.
        mNetwork = SessionConfig.getNetwork();
        mCategory = cate;
    }

    /**
     * Inserts all rows in one transaction and skips rows that hit a constraint conflict. It
     * returns bulkValues.length, which counts ignored rows too. Any exception rolls the whole
     * batch back and surfaces as the SQLException below.
     */
    public int insertAll(String callTableName, ContentValues[] bulkValues) {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues cv : bulkValues) {
                    db.insertWithOnConflict(callTableName, "_id", cv,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                return bulkValues.length;
            } catch (Exception e) {
                // 失败时在下面抛出 SQLException
            } finally {
                db.endTransaction();
            }
            // Reached only when the try block failed, since success returns from inside it.
            throw new SQLException("Failed to insert row into " + callTableName);
        }
    }

    /**
     * An exception is swallowed inside the transaction and leaves rowID at 0, while a failed
     * insert leaves it at -1; the check below turns either into an SQLException.
     */
    public long insert(String callTableName, ContentValues initValues) throws SQLException {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            long rowID = 0;
            db.beginTransaction();
            try {
                rowID = db.insert(callTableName, null, initValues);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
            if (rowID <= 0) {
                throw new SQLException("Failed to insert row into " + callTableName);
            }
            return rowID;
        }
    }

    /**
     * The lock covers only building the query; the caller owns the returned cursor and must close
     * it.
     */
    public Cursor queryTable(final String callTableName, String[] projection, String where, String[] whereArgs, String sortOrder) {

        synchronized (MelvenixDbManager.DBLock) {
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

            sqb.setTables(callTableName);
            Cursor csr = sqb.query(MelvenixDbManager.getHelper().getReadableDatabase(), projection, where, whereArgs, null, null, sortOrder);
            return csr;
        }

    }

    /**
     * limit is the text of the SQL LIMIT clause, for example "20".
     */
    public Cursor queryTableWithLimit(final String callTableName, String[] projection, String selection, String[] selectionArgs,
                                      String sortOrder, String limit) {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

            sqb.setTables(callTableName);
            Cursor csr = sqb.query(MelvenixDbManager.getHelper().getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder, limit);
            return csr;
        }

    }

    /**
     * Returns the affected row count. Exceptions are not caught: they propagate after the
     * transaction ends without being marked successful, so the update is rolled back.
     */
    public int update(String callTableName, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            int raw = 0;
            db.beginTransaction();
            try {
                raw = db.update(callTableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return raw;
        }
    }

}

/*
 * Gives content-provider access to tables of the shared WCDB database from MelvenixDbManager.
 * Subclasses register paths in one static UriMatcher through addUriMapping and map matches to
 * table names in getTableName. Queries return a cursor watching the request URI, and each write
 * notifies that URI, so those cursors see changes. Every write runs in its own transaction and
 * turns a database failure into SQLException. An unmatched URI instead reaches callers as the
 * exception from getTableName, since the table is resolved before any transaction starts.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melvenix.android.util.TrackUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;
import com.galvonex.utils.Logger;

/**
 * Base for providers that map URIs to tables. Every data call holds MelvenixDbManager.DBLock, so
 * reads and writes through these providers never overlap.
 */
public abstract class BaseProvider extends ContentProvider {
    /**
     * One matcher for every subclass in the process; subclasses fill it from their static
     * initializers, which run after this one.
     */
    protected static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    protected static void addUriMapping(String encodedAuthority, int flag) {
        sUriMatcher.addURI("com.hqy.yzj", encodedAuthority, flag);
    }

    /**
     * Called under the lock at the start of every operation; whatever it throws reaches the caller
     * before any transaction begins.
     */
    protected abstract String getTableName(Uri uri);

    /**
     * No database work here; each call gets the database from MelvenixDbManager's helper.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Queries one table with no grouping; the lock covers building and running the query, and the
     * caller reads the returned cursor after the lock is released.
     */
    public Cursor queryWithBuilder(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (MelvenixDbManager.DBLock) {
            try {
                SQLiteQueryBuilder db = new SQLiteQueryBuilder();
                db.setTables(getTableName(uri));
                Cursor cursor = db.query(MelvenixDbManager.getHelper().getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                // Registers the cursor on the request URI so the notifyChange calls in the write
                // methods reach this cursor's observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException, such as an unmatched URI from getTableName, is
                // reported together with the URI, columns, selection and arguments, each array
                // comma-separated, and then rethrown unchanged.
                StringBuilder sb = new StringBuilder();
                sb.append("url:");
                sb.append(uri.toString());
                sb.append(" projection:");
                if (projection != null) {
                    SQLiteQueryBuilder.appendColumns(sb, projection);
                }
                sb.append(" selection:");
                sb.append(selection);
                sb.append(" selectionArgs:");
                if (selectionArgs != null) {
                    SQLiteQueryBuilder.appendColumns(sb, selectionArgs);
                }
                TrackUtils.reportException(sb.toString());
                throw e;
            }
        }
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Delegates to queryWithBuilder; the WCDB cursor is returned as an Android Cursor.
        return queryWithBuilder(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows share one transaction, and CONFLICT_IGNORE skips rows that break a constraint,
        // yet the return is values.length: five values with two duplicates return 5 while three
        // rows are added. A failure before the success mark rolls back every row, and any caught
        // exception ends in SQLException.
        synchronized (MelvenixDbManager.DBLock) {
            String tb = getTableName(uri);
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            try {
                db.beginTransaction();
                for (ContentValues cv : values) {
                    // _ID is the null-column hack, used only when a ContentValues is empty.
                    db.insertWithOnConflict(tb, BaseColumns._ID, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
                // Observers are notified before endTransaction commits, while the lock is still
                // held.
                getContext().getContentResolver().notifyChange(uri, null);
                return values.length;
            } catch (Exception e) {
                // falls through to the SQLException below
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.info("BaseProvider", e.getMessage());
                }
            }
            // Reached only when the try block threw.
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * An exception is logged and thrown as SQLException, without notifying observers. Observers
     * are notified even when nothing was deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            // Resolved outside the try, so an unmatched URI propagates as IllegalArgumentException
            // rather than SQLException.
            String tb = getTableName(uri);
            int count = 0;
            try {
                db.beginTransaction();
                // A null selection deletes every row of the table; count is the number removed.
                count = db.delete(tb, selection, selectionArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // the transaction is ended without success in finally
                Logger.info("BaseProvider", "delete error" + e.getMessage());
                throw new SQLException("Failed to delete rows from " + uri);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.info("BaseProvider", e.getMessage());
                }
            }
            // Runs after endTransaction, so observers that re-query see committed data.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLException {
        synchronized (MelvenixDbManager.DBLock) {
            long rowId = 0;
            Uri rowUri = null;

            String tb = getTableName(uri);
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            try {
                db.beginTransaction();
                // With a null null-column hack, an empty ContentValues cannot be inserted and
                // lands in the failure path.
                rowId = db.insert(tb, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // a failed insert leaves rowId at 0 and is reported below
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.info("BaseProvider", "insert error" + e.getMessage());
                }
            }

            if (rowId > 0) {
                rowUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Same pattern as delete: a failure is logged and thrown as SQLException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            String tb = getTableName(uri);
            int count = 0;
            try {
                db.beginTransaction();
                // A null where clause updates every row; count is the number of rows changed.
                count = db.update(tb, values, where, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // the transaction is ended without success in finally
                Logger.info("BaseProvider", "update error" + e.getMessage());
                throw new SQLException("Failed to update rows in " + uri);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.info("BaseProvider", e.getMessage());
                }
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }
}

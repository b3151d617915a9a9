/*
 * Abstract content provider base for the authority com.hqy.yzj.yzj.db. Subclasses register paths
 * in a shared static matcher and map codes to table names. Every operation runs on the database
 * from CipherDatabase while holding MelvenixDbManager.DBLock. beginTransaction sits before each
 * try, so delete and update propagate their exceptions after rollback, while insert and bulkInsert
 * report failures as SQLException.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;
import com.galvonex.database.CipherDatabase;

public abstract class YZJMelvenixBaseProvider extends ContentProvider {

	/**
	 * One static matcher shared by every subclass of this class and filled by their static blocks.
	 */
	protected final static UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		return true;
	}

	protected static void registerUri(String path, int code) {
		matcher.addURI("com.hqy.yzj.yzj.db", path, code);
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = CipherDatabase.getInstance().getSqlDatabase();
			// Runs after the database handle is fetched but before the transaction, so an unknown
			// URI throws with no transaction to close.
			String tableName = getTableName(uri);

			db.beginTransaction();
			int count = 0;
			try {
				count = db.delete(tableName, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				// A throwing delete skips setTransactionSuccessful, so this rolls back and the
				// exception leaves before notifyChange.
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) throws SQLException {
		synchronized (MelvenixDbManager.DBLock) {
			String tableName = getTableName(uri);
			SQLiteDatabase db = CipherDatabase.getInstance().getSqlDatabase();
			long rowId = 0;
			db.beginTransaction();
			try {
				rowId = db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			// rowId stays 0 after a caught exception and is -1 when db.insert fails, so neither
			// reaches the notification.
			if (rowId > 0) {
				Uri entryUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return entryUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	/**
	 * 批量插入数据表数据
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		synchronized (MelvenixDbManager.DBLock) {
			String tableName = getTableName(uri);
			SQLiteDatabase db = CipherDatabase.getInstance().getSqlDatabase();
			db.beginTransaction();
			try {
				int i = 0;
				// A null array throws inside the try; an empty one notifies and returns 0; rows
				// dropped by CONFLICT_IGNORE still count toward the returned length.
				for (int j = valuesArray.length; i < j; i++) {
					ContentValues values = valuesArray[i];
					db.insertWithOnConflict(tableName, BaseColumns._ID, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
				return valuesArray.length;
			} catch (Exception localException) {
			} finally {
				db.endTransaction();
			}
			// Reached only after an exception, once endTransaction has rolled back the whole
			// batch.
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public android.database.Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return queryTable(uri, projection, selection, selectionArgs, sortOrder);
	}

	public Cursor queryTable(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(getTableName(uri));
			// Reads use the same CipherDatabase handle as the writes, and the cursor listens on
			// the URI the writes notify.
			Cursor cursor = builder.query(CipherDatabase.getInstance()
					.getSqlDatabase(), projection, selection, selectionArgs,
					null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = CipherDatabase.getInstance().getSqlDatabase();
			String tableName = getTableName(uri);
			int count = 0;
			db.beginTransaction();
			try {
				count = db.update(tableName, values, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Notifies even when no row changed.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	/**
	 * Called before any transaction opens; YZJkdweiboProvider throws IllegalArgumentException for
	 * unregistered URIs.
	 */
	protected abstract String getTableName(Uri uri);
}

/*
 * Abstract content provider base for the authority com.hqy.yzj.xt. Subclasses register paths in
 * one shared static UriMatcher and map the matched codes to table names through getTableName.
 * Every operation runs on StoreManager's writable database while holding MelvenixDbManager.DBLock,
 * and each write runs inside one transaction. Failures from endTransaction are swallowed, and
 * delete and update turn any other failure into SQLException.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dornemex.eas.eclite.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteQueryBuilder;

public abstract class XTBaseProvider extends ContentProvider {
	/**
	 * Static and shared by every subclass, so codes registered by two subclasses must differ; each
	 * subclass's static block fills it when that class is first loaded.
	 */
	protected final static UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		return true;
	}

	protected static void registerUri(String path, int code) {
		// Every path goes under the fixed authority com.hqy.yzj.xt, so subclass URIs must use it
		// to match.
		matcher.addURI("com.hqy.yzj.xt", path, code);
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = StoreManager.getInstance().getWritableDb();
			int count = 0;
			String tableName = getTableName(uri);
			// beginTransaction sits inside the try, so a failure there is caught too. delete then
			// throws SQLException without notifying.
			try {
				db.beginTransaction();
				count = db.delete(tableName, selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				throw new SQLException("Failed to delete rows from " + uri, e);
			} finally {
				try {
					// Wrapped so that an exception from endTransaction cannot replace the
					// SQLException thrown by the catch above.
					db.endTransaction();
				} catch (Exception e) {
				}
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) throws SQLException {
		synchronized (MelvenixDbManager.DBLock) {
			String tableName = getTableName(uri);
			SQLiteDatabase db = StoreManager.getInstance().getWritableDb();
			long rowId = 0;
			try {
				db.beginTransaction();
				rowId = db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
			// Any exception, including one from beginTransaction, leaves rowId at 0, and db.insert
			// gives -1 on failure; only a positive id yields the id URI and a notification.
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
			SQLiteDatabase db = StoreManager.getInstance().getWritableDb();

			try {
				db.beginTransaction();
				// A null array throws inside the try and ends in the SQLException below; an empty
				// one commits nothing, notifies and returns 0, and rows skipped by CONFLICT_IGNORE
				// still count in the returned length.
				for (ContentValues values : valuesArray) {
					db.insertWithOnConflict(tableName, BaseColumns._ID, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
				return valuesArray.length;
			} catch (Exception localException) {
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
			// Reached only after an exception in the try; the batch was never marked successful,
			// so endTransaction rolled all of it back.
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

			// Reads go to the writable database from StoreManager, the same handle the write
			// methods use.
			Cursor cursor = builder.query(StoreManager.getInstance()
					.getWritableDb(), projection, selection, selectionArgs,
					null, null, sortOrder);
			// Uses the URI the write methods notify, so observers of it see their changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = StoreManager.getInstance().getWritableDb();
			String tableName = getTableName(uri);
			int count = 0;
			try {
				db.beginTransaction();
				count = db.update(tableName, values, selection, selectionArgs);
				db.setTransactionSuccessful();
				// Here the notification is sent only on success. After a caught exception, update
				// throws SQLException without notifying.
				getContext().getContentResolver().notifyChange(uri, null);
				return count;
			} catch (Exception localException) {
				throw new SQLException("Failed to update rows in " + uri, localException);
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Called before any transaction starts; XTMelvenixProvider's version throws
	 * IllegalArgumentException for URIs it has not registered.
	 */
	protected abstract String getTableName(Uri uri);
}

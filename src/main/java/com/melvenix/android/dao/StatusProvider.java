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

/**
 * 微博内容的Provider
 */
public class StatusProvider extends ContentProvider {
	
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The authority "com.melvenix.provider" in this URI must match the one registered in the
	 * matcher below, or every call fails with IllegalArgumentException.
	 */
	public static final Uri STATUS_URI = Uri.parse("content://com.melvenix.provider/status");
	
	private final static UriMatcher matcher;
	static {
		// NO_MATCH makes match return -1 for anything not registered, and that falls to the
		// default branches; only the exact path status is added, with no id pattern.
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.melvenix.provider", "status", 0);
	}

	
	/**
	 * The write methods call this before beginTransaction, so an unknown URI throws while no
	 * transaction is open.
	 */
	private String getTableName(Uri uri) {
        switch (matcher.match(uri)) {
			case 0:
				return "status_timeline";
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every read and write takes MelvenixDbManager.DBLock, the same lock the other providers
		// use, so database access from all of them runs one call at a time.
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
			int count = 0;
			String tableName = getTableName(uri);
			// beginTransaction is outside the try, so endTransaction runs only once it has
			// succeeded; a throwing delete skips setTransactionSuccessful, endTransaction rolls
			// back, and the exception leaves before notifyChange.
			db.beginTransaction();
			try{
				count = db.delete(tableName, selection, selectionArgs);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			// Observers are notified even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
			case 0:
				return "vnd.android.cursor.dir/vnd.melvenix.status"; 
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) throws SQLException {
		synchronized (MelvenixDbManager.DBLock) {
			String tableName = getTableName(uri);
			SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
			long rowId = 0;
			db.beginTransaction();
			try{
				rowId = db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			}catch(Exception e){
			}finally{
				db.endTransaction();
			}
			if (rowId > 0) {
	            // The matcher has no pattern for an appended id, so passing this URI back to this
	            // provider throws IllegalArgumentException.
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
			SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
			db.beginTransaction();
			try
		    {
		      int i = 0;
		      // valuesArray.length is read inside the try, so a null array is caught and ends in
		      // the SQLException below; an empty array commits an empty transaction, notifies and
		      // returns 0.
		      for (int j = valuesArray.length; i < j; i++){
		    	  ContentValues values = valuesArray[i];
		    	  // CONFLICT_IGNORE skips a row that breaks a constraint without failing the
		    	  // batch, and the returned count is still the array length; for example, 3 values
		    	  // with one conflict return 3.
		    	  db.insertWithOnConflict(tableName, BaseColumns._ID, values, SQLiteDatabase.CONFLICT_IGNORE);
		      }
		      db.setTransactionSuccessful();
		      getContext().getContentResolver().notifyChange(uri, null);
		      return valuesArray.length;
		    }
		    catch (Exception localException)
		    {
		    }
		    finally
		    {
		      db.endTransaction();
		    }
		    // Reached only when something in the try threw, so the batch was never marked
		    // successful and endTransaction rolled back every row.
		    throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public android.database.Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Delegates to queryTable, whose WCDB cursor is returned as the framework Cursor type.
		return queryTable(uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public Cursor queryTable(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder){
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(getTableName(uri));
			// Uses no groupBy or having and the helper's readable database; projection, selection
			// and sortOrder pass straight through, and the lock covers only this call, not later
			// reads of the cursor.
			Cursor cursor = builder.query(MelvenixDbManager.getHelper().getReadableDatabase(),
					projection, selection, selectionArgs, null,
					null, sortOrder);
			// Registers the cursor for the same URI the write methods notify, so an observer on it
			// sees their changes.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		synchronized (MelvenixDbManager.DBLock) {
			SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
			String tableName = getTableName(uri);
			// As in delete, a throwing update rolls back in endTransaction and propagates without
			// notifying; otherwise observers are notified even for 0 rows.
			db.beginTransaction();
			int count = 0;
			try{
				count = db.update(tableName, values, selection, selectionArgs);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

}

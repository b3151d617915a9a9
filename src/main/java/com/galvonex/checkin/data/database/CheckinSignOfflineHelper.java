/*
 * Caches offline check-in records in a content-provider table through the CheckinSignOfflineData
 * model. insert upserts by id under a class-wide lock, bulkInsert adds every non-null item
 * directly, delelteItem removes rows by id and deleteAll clears rows by category. Rows are turned
 * back into objects with CheckinSignOfflineData.fromCursor, which swallows parse errors, so
 * callers can receive partly filled records. The lock is private to this class and separate from
 * the one in CheckinSignHelper.
 */
package com.galvonex.checkin.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.dao.BaseCacheDao;
import com.galvonex.logsdk.LogSdk2;

import java.util.ArrayList;
import java.util.List;

public class CheckinSignOfflineHelper extends BaseCacheDao<CheckinSignOfflineData> {
	private static final String TAG = "CheckinSignOfflineHelper";

	/**
	 * The one-argument constructor leaves the category to the base class; the other takes it from
	 * the caller and it is stamped on every written row.
	 */
	public CheckinSignOfflineHelper(Context context) {
		super(context);
	}

	public CheckinSignOfflineHelper(Context context, String mCategory) {
		super(context, mCategory);
	}

	@Override
	protected Uri getContentUri() {
		return XTMelvenixProvider.CHECKIN_SIGN_OFFLINE_URI;
	}

	@Override
	public int deleteMore(int number) {
		return 0;
	}

	/**
	 * The selection argument is a fixed literal, so this loader does not follow the mCategory the
	 * helper was built with.
	 */
	@Override
	public CursorLoader getCursorLoader() {
		return new CursorLoader(getContext(), getContentUri(), null,
				"category=?",
				new String[]{""}, null);
	}

	/**
	 * Returns the first row with that id, or null when none matches; the cursor is closed in
	 * finally even if conversion throws.
	 */
	@Override
	public CheckinSignOfflineData query(String id) {
		CheckinSignOfflineData data = null;
		Cursor cursor = query(null, "id=?", new String[]{id}, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				data = CheckinSignOfflineData.fromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Static, so every instance of this helper shares it; query and update called on their own run
	 * outside it.
	 */
	static final private Object DBLock = new Object();

	/**
	 * Update first and insert only when no row matched, so repeated calls with one id keep a
	 * single row; the logged Uri is null whenever an existing row was updated.
	 */
	public void insert(CheckinSignOfflineData item) {
		synchronized (DBLock) {
			ContentValues cv = getContentValues(item);
			int update = update(item);
			Uri insert = null;
			if (update == 0) {
				insert = insert(cv);
			}

			LogSdk2.i(TAG, "签到 离线本地缓存 插入数据库结果：" + insert);
		}

	}

	/**
	 * Nulls are skipped and no update is tried, so an item whose id is already stored is not
	 * merged with that row.
	 */
	@Override
	public void bulkInsert(List<CheckinSignOfflineData> items) {
		synchronized (DBLock) {
			List<ContentValues> list = new ArrayList<>();
			for (CheckinSignOfflineData coll : items) {
				if (coll != null) {
					list.add(getContentValues(coll));
				}
			}
			bulkInsert(list.toArray(new ContentValues[list.size()]));
		}

	}

	/**
	 * Removes the rows matching coll.id and returns how many were deleted; a null coll throws
	 * before any delete.
	 */
	@Override
	public int delelteItem(CheckinSignOfflineData coll) {
		synchronized (DBLock) {
			return delete("id=?", new String[]{coll.id});
		}
	}

	/**
	 * Deletes by the same fixed category argument as the loader, not mCategory.
	 */
	@Override
	public int deleteAll() {
		synchronized (DBLock) {
			return delete("category=?", new String[]{""});
		}
	}

	/**
	 * Returns null if no cursor comes back, an empty list if there are no rows, otherwise one
	 * record per row; rows that fail to parse still appear as partly filled records.
	 */
	public List<CheckinSignOfflineData> queryAll() {
		synchronized (DBLock) {
			List<CheckinSignOfflineData> list = new ArrayList<CheckinSignOfflineData>();
			Cursor cursor = query(null, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						list.add(CheckinSignOfflineData.fromCursor(cursor));
					}
				}
				cursor.close();
			} else {
				return null;
			}
			return list;
		}

	}

	/**
	 * Matches on id only, so every written column of that row is replaced, including category,
	 * which takes this helper's mCategory.
	 */
	@Override
	public int update(CheckinSignOfflineData item) {
		return update(getContentValues(item), "id=?", new String[]{item.id});
	}


	/**
	 * attachmentJson is written as it stands, so attachmentToJson must run first for the list to
	 * be saved; lng, lat, time and clockInType go in as numbers and fromCursor parses them back
	 * from their string form.
	 */
	private ContentValues getContentValues(CheckinSignOfflineData data) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("id", data.id);
		mContentValues.put("category", mCategory);
		mContentValues.put("attachmentjson", data.attachmentJson);
		mContentValues.put("longitude", data.lng);
		mContentValues.put("latitude", data.lat);
		mContentValues.put("ssid", data.ssid);
		mContentValues.put("bssid", data.bssid);
		mContentValues.put("photoids", data.photoIds);
		mContentValues.put("token", data.token);
		mContentValues.put("configid", data.configId);
		mContentValues.put("feature", data.feature);
		mContentValues.put("featuredetail", data.featureDetail);
		mContentValues.put("remark", data.remark);
		mContentValues.put("recordid", data.recordId);
		mContentValues.put("time", data.time);
		mContentValues.put("clockintype", data.clockInType);
		return mContentValues;
	}


	/**
	 * Column names for the offline table; TABLE_NAME matches CheckinSignOfflineItem's store name,
	 * and these names match the keys in getContentValues.
	 */
	public static final class SignOfflineDBInfo implements TableColumns {
		public final static String TABLE_NAME = "checkinsignofflinedb";

		public static final String ATTACHMENTJSON = "attachmentjson";
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String SSID = "ssid";
		public static final String BSSID = "bssid";
		public static final String PHOTOIDS = "photoids";
		public static final String TOKEN = "token";
		public static final String CONFIGID = "configid";
		public static final String FEATURE = "feature";
		public static final String FEATUREDETAIL = "featuredetail";
		public static final String REMARK = "remark";
		public static final String RECORDID = "recordid";
		public static final String TIME = "time";
		public static final String CLOCKINTYPE = "clockintype";

		/**
		 * Every column is declared TEXT, including those holding location, time and clock-in type.
		 */
		public static final TableSchema TABLE = new CacheTable(TABLE_NAME)
				.addColumn(ATTACHMENTJSON, ColumnDef.ColumnType.TEXT)
				.addColumn(LONGITUDE, ColumnDef.ColumnType.TEXT)
				.addColumn(LATITUDE, ColumnDef.ColumnType.TEXT)
				.addColumn(SSID, ColumnDef.ColumnType.TEXT)
				.addColumn(BSSID, ColumnDef.ColumnType.TEXT)
				.addColumn(PHOTOIDS, ColumnDef.ColumnType.TEXT)
				.addColumn(TOKEN, ColumnDef.ColumnType.TEXT)
				.addColumn(CONFIGID, ColumnDef.ColumnType.TEXT)
				.addColumn(FEATURE, ColumnDef.ColumnType.TEXT)
				.addColumn(FEATUREDETAIL, ColumnDef.ColumnType.TEXT)
				.addColumn(REMARK, ColumnDef.ColumnType.TEXT)
				.addColumn(RECORDID, ColumnDef.ColumnType.TEXT)
				.addColumn(TIME, ColumnDef.ColumnType.TEXT)
				.addColumn(CLOCKINTYPE, ColumnDef.ColumnType.TEXT);
	}
}

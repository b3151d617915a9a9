/*
 * Caches check-in sign records in a content-provider table and maps them to and from
 * CheckinSignData. Writes build ContentValues in getContentValues and stamp this helper's category
 * on each row. They then go through insert, which tries an update keyed on id and inserts only
 * when no row matched, or through bulkInsert, which inserts every non-null item without that
 * check. Reads run through query, queryAll or a CursorLoader and convert rows with
 * CheckinSignData.fromCursor. The write and bulk-read paths share one class-wide lock, so those
 * calls from different instances of this helper are serialised against each other.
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
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CheckinSignHelper extends BaseCacheDao<CheckinSignData> {
	/**
	 * Uses the literal category shown here; the two-argument constructor lets the caller choose
	 * the category stamped on every written row.
	 */
	public CheckinSignHelper(Context context) {
		super(context, "");
	}

	public CheckinSignHelper(Context context, String mCategory) {
		super(context, mCategory);
	}

	@Override
	protected Uri getContentUri() {
		return XTMelvenixProvider.CHECKIN_SIGN_URI;
	}

	@Override
	public int deleteMore(int number) {
		return 0;
	}

	/**
	 * The selection argument is a fixed literal, so the loader returns rows under that literal
	 * category whatever mCategory this helper was built with.
	 */
	@Override
	public CursorLoader getCursorLoader() {
		return new CursorLoader(getContext(), getContentUri(), null,
				"category=?",
				new String[]{""}, null);
	}

	/**
	 * Returns the first row whose id matches, or null when the cursor is null or empty; the
	 * finally block closes the cursor even if fromCursor throws.
	 */
	@Override
	public CheckinSignData query(String id) {
		CheckinSignData data = null;
		Cursor cursor = query(null, "id=?", new String[]{id}, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				data = CheckinSignData.fromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Static, so every CheckinSignHelper instance shares it; it guards insert, bulkInsert,
	 * deleteAll and queryAll, while query, update and the loader called on their own run outside
	 * it.
	 */
	static final private Object DBLock = new Object();

	/**
	 * Upsert by id: update runs first and insert only when it changed zero rows, so the logged Uri
	 * is null whenever an existing row was overwritten. Holding DBLock stops two calls with the
	 * same id from both seeing zero updated rows and adding two rows.
	 */
	public void insert(CheckinSignData item) {
		synchronized (DBLock) {
			ContentValues cv = getContentValues(item);
			int update = update(item);
			Uri insert = null;
			if (update == 0) {
				insert = insert(cv);
			}

			Logger.f("checkin", "签到 本地缓存 插入数据库结果：" + insert);
		}

	}

	/**
	 * Null entries are dropped, so the array may be shorter than items; unlike insert no update is
	 * tried, so ids already stored are not merged here.
	 */
	@Override
	public void bulkInsert(List<CheckinSignData> items) {
		synchronized (DBLock) {
			List<ContentValues> list = new ArrayList<>();
			for (CheckinSignData coll : items) {
				if (coll != null) {
					list.add(getContentValues(coll));
				}
			}
			bulkInsert(list.toArray(new ContentValues[list.size()]));
		}

	}

	@Override
	public int delelteItem(CheckinSignData coll) {
		return 0;
	}

	/**
	 * Deletes by category using the same fixed argument as the loader, not mCategory.
	 */
	@Override
	public int deleteAll() {
		synchronized (DBLock) {
			return delete("category=?", new String[]{""});
		}
	}

	/**
	 * Reads every row with no selection; returns null if no cursor comes back, an empty list when
	 * there are no rows, otherwise one object per row in cursor order.
	 */
	public List<CheckinSignData> queryAll() {
		synchronized (DBLock) {
			List<CheckinSignData> list = new ArrayList<CheckinSignData>();
			Cursor cursor = query(null, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						list.add(CheckinSignData.fromCursor(cursor));
					}
				}
				cursor.close();
			} else {
				return null;
			}
			return list;
		}

	}

	@Override
	public int update(CheckinSignData item) {
		// Matches on id only, so an existing row is updated whatever its sign_date holds.
		return update(getContentValues(item), "id=?", new String[]{
				item.id});
	}


	/**
	 * configId is written to both config_id and configid, so either column reads back the same
	 * value; category comes from mCategory, not the item, so a helper built with category "a"
	 * stores every item under "a".
	 */
	private ContentValues getContentValues(CheckinSignData data) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("id", data.id);
		mContentValues.put("config_id", data.configId);
		mContentValues.put("sign_date", data.date);
		mContentValues.put("category", mCategory);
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
	 * Column names and table definition for the cache table; TABLE_NAME matches the store name in
	 * CheckinSignItem, and each name here must match a key written in getContentValues.
	 */
	public static final class SignDBInfo implements TableColumns {
		public final static String TABLE_NAME = "checkinsigndb";

		public static final String CONFIG_ID = "config_id";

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
		public static final String SIGN_DATE = "sign_date";

		/**
		 * Every column is declared TEXT, including those the helper fills from numeric fields such
		 * as longitude and latitude.
		 */
		public static final TableSchema TABLE = new CacheTable(TABLE_NAME)
				.addColumn("sign_date", ColumnDef.ColumnType.TEXT)
				.addColumn("config_id", ColumnDef.ColumnType.TEXT)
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

		/**
		 * Private so the class only serves as a holder of constants.
		 */
		private SignDBInfo() {
		}
	}

}

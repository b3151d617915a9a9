/*
 * Maps a tagId to a calendarId in TagRingCacheItem. update writes the pair, updating rows with
 * that tagId or inserting when none matched. getCalendarIdByTagId reads the first match back, and
 * deleteByTagId and deleteMore remove rows.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;

public class TagRingCacheItem extends StoreRecord {

	private static final long serialVersionUID = 1L;
	public static final TagRingCacheItem DUMY = new TagRingCacheItem();

	@Override
	public String getCreateSQL() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ").append("TagRingCacheItem").append(" (");
		createTableSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		createTableSql.append("tagId VARCHAR ,");
		createTableSql.append("calendarId VARCHAR )");
		return createTableSql.toString();
	}

	@Override
	public String getPostCreatSQL() {
		StringBuilder indexSql = new StringBuilder();
		indexSql.append("CREATE INDEX ").append("TagRingCacheItem").append("GI ON ").append("TagRingCacheItem")
				.append(" (tagId);");
		return indexSql.toString();
	}

	public static void deleteByTagId(String tagId) {
		StoreManager.getDatabase().delete("TagRingCacheItem", "tagId=?", new String[] {tagId});
	}

	/**
	 * The query returns one _id per tagId group in ascending order, and only when exactly limit
	 * groups come back is the last one used as the cutoff. With limit 3 and group ids 1, 4, 7, all
	 * rows with _id above 7 are deleted. With fewer groups, or a limit below 1, 0 is returned.
	 */
	public static int deleteMore(int limit) {
		int ret = 0;
		String lastId = null;
		if (limit >= 1) {
			String moreSql = "select _id from " + "TagRingCacheItem"
					+ " group by tagId order by _id asc limit " + limit;
			Cursor cursor = StoreManager.getDatabase().rawQuery(moreSql, null);
			if (cursor != null) {
				if (cursor.getCount() == limit && cursor.moveToLast()) {
					lastId = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (null != lastId) {
			ret = StoreManager.getDatabase().delete("TagRingCacheItem", "_id>?",
					new String[] {lastId});
		}

		return ret;
	}

	public static String getCalendarIdByTagId(String tagId) {
		String calendarId = null;
		Cursor cursor = StoreManager.getDatabase().query("TagRingCacheItem", null, "tagId=?",
				new String[] {tagId}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// Only the first matching row is read; null when no row has this tagId.
				calendarId = cursor.getString(cursor.getColumnIndex("calendarId"));
			}
			cursor.close();
		}

		return calendarId;
	}

	public static int update(String tagId, String calendarId) {
		int i = 0;
		ContentValues values = new ContentValues();
		values.put("tagId", tagId);
		values.put("calendarId", calendarId);
		i = StoreManager
				.getDatabase()
				.update("TagRingCacheItem", values, "tagId=?", new String[] {tagId});

		// When no row matched, the result is the insert's row id cast to int, or -1 if the insert
		// fails; otherwise it is the number of rows updated.
		if (i <= 0) {
			i = (int) StoreManager.getDatabase().insert("TagRingCacheItem", "", values);
		}

		return i;
	}
}

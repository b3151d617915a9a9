/*
 * Keeps a yes/no invited flag per personId in the InviteCacheItem table; insertOrUpdate writes the
 * flag and isInvited reads it back.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.galvonex.utils.Logger;

/**
 * 邀请表
 */
public class InviteCacheItem extends StoreRecord {

	private static final long serialVersionUID = 1L;
	public static final InviteCacheItem DUMY = new InviteCacheItem();
	private static String[] selectors = { "personId", "hasInvited" };

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE InviteCacheItem (personId VARCHAR PRIMARY KEY  NOT NULL , hasInvited BOOL)";
	}

	/**
	 * 查询是否邀请
	 * 
	 * @param personId
	 * @return
	 */
	public static boolean isInvited(String personId) {
		Cursor cursor = null;
		boolean hasInvited = false;
		try {
			cursor = StoreManager
					.getInstance()
					.getWritableDb()
					.query("InviteCacheItem", selectors,
							"personId=?", new String[] { personId }, null, null,
							null);
			// A null cursor, no matching row or any exception all make this report false.
			if (null == cursor)
				return hasInvited;
			cursor.moveToFirst();
			if (0 == cursor.getCount())
				return hasInvited;
			// insertOrUpdate stores a Java boolean, which SQLite keeps as 1 or 0, so comparing
			// with 1 turns it back into the flag.
			hasInvited = cursor.getInt(cursor.getColumnIndex("hasInvited")) == 1;
		} catch (Exception e) {
			Logger.verbose("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hasInvited;
	}

	/**
	 * 更新或插入个记录
	 * 
	 * @param personId
	 * @param hasInvited
	 */
	public static void insertOrUpdate(String personId, boolean hasInvited) {
		ContentValues values = new ContentValues();
		values.put("personId", personId);
		values.put("hasInvited", hasInvited);
		// personId is the primary key, so this update changes at most one row; a count of 0 means
		// the person has no row yet, and an insert follows.
		int count = StoreManager
				.getInstance()
				.getWritableDb()
				.update("InviteCacheItem", values, "personId=?",
						new String[] { personId });
		if (count == 0) {
			values.put("personId", personId);
			StoreManager.getInstance().getWritableDb()
					.insert("InviteCacheItem", "", values);
		}
	}

}

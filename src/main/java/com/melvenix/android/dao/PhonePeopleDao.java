/*
 * Caches phone address book entries in the "PhonePeople" table and tracks with p_uploadFlag which
 * numbers have been uploaded. saveAll upserts contacts keyed by id and number, and new rows start
 * with flag 0. getUnuploadedPhones reads rows whose flag is not 1 as ContactDetail objects
 * carrying the fixed number, and markUploaded sets flag 1 on rows matching a detail's name and
 * first phone, which closes that loop. Invite status is written and read back using the same name
 * and fixed number key.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.domain.ContactDetail;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话通讯簿数据访问类
 */
public class PhonePeopleDao extends BaseCacheDao {

	public PhonePeopleDao(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.phonePeopleUri;
	}

	/**
	 * p_inviteStauts is a TEXT column although the contact holds it as a number; loadInviteStatus
	 * parses it back.
	 */
	public static final class PhonePeopleTable implements TableColumns {

		public static final TableSchema TABLE = new CacheTable("PhonePeople")
				.addColumn("p_id", ColumnDef.ColumnType.TEXT)
				.addColumn("p_name", ColumnDef.ColumnType.TEXT)
				.addColumn("p_number", ColumnDef.ColumnType.TEXT)
				.addColumn("p_sort_key", ColumnDef.ColumnType.TEXT)
				.addColumn("p_numberFixed", ColumnDef.ColumnType.TEXT)
				.addColumn("p_inviteStauts", ColumnDef.ColumnType.TEXT)
				.addColumn("p_uploadFlag", ColumnDef.ColumnType.INTEGER);

	};

	@Override
	public CursorLoader getCursorLoader() {
		return null;
	}

	/**
	 * p_uploadFlag is left out on purpose. When saveAll updates an existing row, the stored upload
	 * state is kept, and only newly inserted rows get flag 0.
	 */
	private ContentValues toContentValues(final PhoneContact item) {
		final ContentValues cv = new ContentValues();
		cv.put("p_id", item.getId());
		cv.put("p_name", item.getName());
		cv.put("p_number", item.getNumber());
		cv.put("p_sort_key", item.getSort_key());
		cv.put("p_numberFixed", item.getNumberFixed());
		cv.put("p_inviteStauts", item.inviteStauts);
		return cv;
	}

	@Override
	public void bulkInsert(List instances) {

	}

	public void saveAll(final List<PhoneContact> datas) {
		final SQLiteDatabase db = MelvenixDbManager.getHelper()
				.getWritableDatabase();

		// 开始一个事务，保证批量写入的原子性
		db.beginTransaction();
		// If any update or insert throws, setTransactionSuccessful is never reached, so
		// endTransaction rolls back the whole batch. The exception does not reach the caller.
		try {
			// 先按 id 和号码更新，没有匹配的记录时插入
			for (PhoneContact data : datas) {
				ContentValues values = new ContentValues();
				values = toContentValues(data);
				// update returns the number of rows changed, and 0 means no row has this id and
				// number. Example: a contact with id "7" and number "123" already stored gets its
				// name and other fields refreshed while its upload flag stays as it was. An unseen
				// pair is inserted instead.
				if (db.update("PhonePeople",
						values,
						"p_id=? and p_number=?",
						new String[] { data.getId(), data.getNumber() }) == 0) {
					values.put("p_uploadFlag", 0);
					db.insert("PhonePeople", null, values);
				}
			}
			// 标记事务成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// 事务性完成
			db.endTransaction();
		}
	}

	@Override
	public Object query(String key) {
		return queryPerson(key);
	}

	public PhoneContact queryPerson(final String id) {
		return null;
	}

	@Override
	public int update(Object item) {
		return updatePerson((PhoneContact) item);
	}

	public int updatePerson(PhoneContact item) {
		return 0;
	}

	/**
	 * A null or empty list returns before the database is opened. Each detail must have at least
	 * one phone, because phones[0] is read. Otherwise the exception is caught inside the
	 * transaction and the whole batch is rolled back.
	 */
	public void markUploaded(List<ContactDetail> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		final SQLiteDatabase db = MelvenixDbManager.getHelper()
				.getWritableDatabase();
		// 开始一个事务，保证批量更新的原子性
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("p_uploadFlag", 1);
			// 按姓名和号码标记为已上传
			for (ContactDetail detail : list) {
				db.update("PhonePeople", values,
						"p_name=? and p_numberFixed=?", new String[] { detail.name,detail.phones[0] });
			}
			// 标记事务成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// 事务性完成
			db.endTransaction();
		}
	}

	/**
	 * Returns null only when the cursor is null, and otherwise a list that may be empty. Rows with
	 * an empty p_numberFixed are skipped, so every returned detail has exactly one phone, the form
	 * markUploaded expects.
	 */
	public List<ContactDetail> getUnuploadedPhones() {
		List<ContactDetail> list = null;
		final SQLiteDatabase db = MelvenixDbManager.getHelper()
				.getReadableDatabase();

		final Cursor cursor = db.query("PhonePeople", null,
				"p_uploadFlag <> 1", null, null, null,
				null);
		if (cursor != null) {
			list = new ArrayList<ContactDetail>();
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ContactDetail d = new ContactDetail();
				d.name = cursor.getString(cursor
						.getColumnIndex("p_name"));
				String phone = cursor.getString(cursor
						.getColumnIndex("p_numberFixed"));
				List<String> tempList = new ArrayList<String>();
				if (!TextUtils.isEmpty(phone)) {
					tempList.add(phone);
				}
				if (tempList != null && !tempList.isEmpty()) {
					d.phones = tempList.toArray(new String[tempList.size()]);
					list.add(d);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public int delelteItem(Object item) {
		return deletePerson((PhoneContact) item);
	}

	public int deletePerson(PhoneContact item) {
		return 0;
	}

	@Override
	public int deleteAll() {
		return 0;
	}

	@Override
	public int deleteMore(int count) {

		return 0;
	}

	/**
	 * Every row with this name and fixed number gets the new status. Any exception is swallowed,
	 * so a failure leaves the stored status unchanged without notice.
	 */
	public void updateInviteStatus(PhoneContact item) {
		try {
			final SQLiteDatabase db = MelvenixDbManager.getHelper()
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("p_inviteStauts", item.inviteStauts);
			db.update("PhonePeople", values,
					"p_name=? and p_numberFixed=?",
					new String[] { item.getName(), item.getNumberFixed() });
		} catch (Exception e) {

		}
	}

	/**
	 * Copies the stored status of the first matching row into item. If no row matches, item is
	 * unchanged. Text that is null or not numeric makes parseInt throw, and status falls back to
	 * 0.
	 */
	public void loadInviteStatus(PhoneContact item) {
		Cursor cur = null;
		try {
			final SQLiteDatabase db = MelvenixDbManager.getHelper()
					.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("p_inviteStauts", item.inviteStauts);
			cur = db.query("PhonePeople", null,
					"p_name=? and p_numberFixed=?",
					new String[] { item.getName(), item.getNumberFixed() },
					null, null, null);
			if (cur != null && cur.moveToFirst()) {
				String temp = cur.getString(cur
						.getColumnIndex("p_inviteStauts"));
				int status = 0;
				try {
					status = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				item.inviteStauts = status;
			}
		} catch (Exception e) {

		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
	}

}

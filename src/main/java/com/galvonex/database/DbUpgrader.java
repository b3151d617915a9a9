/*
 * Rebuilds the PersonCacheItem table after a schema change, keeping old data in the columns that
 * still exist. The table is renamed to PersonCacheItem_tmp and recreated from PersonDataHelper's
 * SQL. readColumns records the new table's columns, readCommonColumns intersects them with the
 * _tmp columns, and an INSERT ... SELECT copies the shared columns before _tmp is dropped. The
 * four fields carry these lists from one call to the next, so readColumns must run before
 * readCommonColumns. For older versions, upgrade also derives sort-letter values through a
 * temporary PersonSortLetterCacheItem table.
 */
package com.galvonex.database;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;
import com.galvonex.utils.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class DbUpgrader {
	private static final String LOG_TAG = "DB_Operate_Utils";

	/**
	 * Comma-joined names of the rebuilt table's columns, in the table's own case and order.
	 */
	StringBuilder columnList = null;
	/**
	 * Lower-cased names of the same columns, used to match the old table's columns without regard
	 * to case.
	 */
	Set<String> lowerColumnNames = null;
	/**
	 * Lower-cased columns present in both the new and the old table.
	 */
	StringBuilder commonColumns = null;
	/**
	 * The same shared columns, each prefixed with "PersonCacheItem_tmp.".
	 */
	StringBuilder commonColumnsPrefixed = null;

	// 通过 sqlite_master 中的建表语句判断列是否存在
	public static boolean columnExists(SQLiteDatabase db, String dbName,
			String colName) {
		Cursor c = null;
		boolean exists = false;
		try {
			// This is a substring test on the CREATE statement text: any longer identifier that
			// contains colName also matches, and LIKE ignores ASCII case.
			c = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { dbName, "%" + colName + "%" });
			// True if at least one row matched; a failed query is logged and gives false.
			exists = (c != null && c.moveToFirst());
		} catch (final Exception e) {
			Logger.i(LOG_TAG, "checkColumnExists2..." + e.getMessage());

		} finally {

			if (c != null && !c.isClosed()) {
				c.close();
			}

		}
		return exists;
	}

	public static boolean isSpecialDevice() {
		// Exact, case-sensitive match on a single brand and model pair.
		return ("intel".equals(Build.BRAND) && "V891_DUAL_OS"
				.equals(Build.MODEL));
	}

	private void readColumns(SQLiteDatabase mDb, String tableName) {
		Cursor c = null;
		columnList = new StringBuilder();
		lowerColumnNames = new HashSet<String>();

		try {
			// Only column names are needed, which the cursor reports even when the table has no
			// rows; the table name is pasted into the SQL as is.
			c = mDb.rawQuery("select * from " + tableName + " limit 1",
					new String[0]);
			c.moveToFirst();
			for (String colName : c.getColumnNames()) {
				// Example: columns _id, personId and Name give columnList "_id,personId,Name" and
				// lowerColumnNames {_id, personid, name}.
				lowerColumnNames.add(colName.toLowerCase(Locale.US));

				if (columnList.length() > 0)
					columnList.append(",");
				columnList.append(colName);
			}
		} catch (Exception e) {
			// On failure the lists stay as far as they got, and may be empty; an empty shared list
			// later skips the copy.
			Logger.v(LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	private void readCommonColumns(SQLiteDatabase mDb, String tableName) {
		Cursor c = null;
		commonColumnsPrefixed = new StringBuilder();
		commonColumns = new StringBuilder();

		try {
			c = mDb.rawQuery("select * from " + tableName + "_tmp limit 1",
					new String[0]);
			c.moveToFirst();
			for (String colName : c.getColumnNames()) {
				colName = colName.toLowerCase(Locale.US);

				// Example: new {_id, name, sortletter} and old {_id, name, pinyin} give
				// commonColumns "_id,name" and prefixed
				// "PersonCacheItem_tmp._id,PersonCacheItem_tmp.name".
				if (lowerColumnNames.contains(colName)) {
					if (commonColumns.length() > 0)
						commonColumns.append(",");
					commonColumns.append(colName);

					if (commonColumnsPrefixed.length() > 0)
						commonColumnsPrefixed.append(",");
					commonColumnsPrefixed.append(tableName + "_tmp." + colName);
				}
			}
		} catch (Exception e) {
			Logger.v(LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	private boolean renameTableToTmp(SQLiteDatabase mDb) {
		boolean flag;
		try {
			// Returns true when the old table was moved aside, meaning there are rows that may
			// need copying.
			mDb.execSQL(new StringBuilder().append("ALTER TABLE ")
					.append("PersonCacheItem").append(" RENAME TO ")
					.append("PersonCacheItem").append("_tmp").toString());
			Logger.i(LOG_TAG,
					new StringBuilder().append("move ")
							.append("PersonCacheItem").append(" to tmptable")
							.toString());
			flag = true;
		} catch (Exception e1) {
			Logger.i(LOG_TAG,
					new StringBuilder().append("DROP TABLE IF EXISTS ")
							.append("PersonCacheItem").toString());
			// If the rename fails, the existing table is dropped so the CREATE below can run;
			// false tells callers there is nothing to copy.
			mDb.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ")
					.append("PersonCacheItem").toString());
			flag = false;
		}

		String cmd = PersonDataHelper.PersonTable.TABLE.getSQL();
		Logger.i(LOG_TAG, cmd);
		// The table is recreated whether or not the rename succeeded.
		mDb.execSQL(cmd);
		return flag;

	}

	/**
	 * Helper table holding one set of sort letters per person; it exists only during upgrade.
	 */
	private void createSortLetterTable(SQLiteDatabase mDb) {
		String cmd = "CREATE TABLE IF NOT EXISTS PersonSortLetterCacheItem"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				// 下面是关键字
				+ "personId" + " VARCHAR NOT NULL , "
				// 排序号
				+ "sortLetterSort" + " VARCHAR ,"
				// 定位字母
				+ "sortLetter" + " VARCHAR " + ")";
		mDb.execSQL(cmd);
	}

	private void fillSortLetters(SQLiteDatabase mDb) {
		Cursor cursor = null;
		try {
			Logger.i(LOG_TAG, "开始升级更新数据库......");
			long start = System.currentTimeMillis();
			cursor = mDb.rawQuery("select name, personId, pinyin"
					+ " from PersonCacheItem_tmp", null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			Logger.i(LOG_TAG, "需要更新的表行数：numRow == " + numRows);
			// Walks the rows by count and moveToNext, not by checking the result of moveToNext.
			for (int i = 0; i < numRows; ++i) {
				String personId = cursor.getString(cursor
						.getColumnIndex("personId"));
				String pinyin = cursor
						.getString(cursor.getColumnIndex("pinyin"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// These defaults send names that are not letters to the end: "Z#" sorts after
				// every single letter, "Z" included.
				String sortLetterSort = "Z#";
				String sortLetter = "#";
				if (!TextUtils.isEmpty(pinyin)) {
					// Example: pinyin "zhang" gives "Z"/"Z"; pinyin "123" gives "1", which fails
					// [A-Z] and falls back to "#"/"Z#".
					sortLetter = pinyin.substring(0, 1).toUpperCase();
					if (!sortLetter.matches("[A-Z]")) {
						sortLetter = "#";
						sortLetterSort = "Z#";
					} else {
						sortLetterSort = sortLetter;
					}
				} else {
					// Without pinyin, the first letter comes from PinyinUtils applied to the name;
					// if it is not A-Z, the defaults stay.
					if (!StringUtils2.isBlank(name)) {
						String sortLetterNew = PinyinUtils.getPinyin(name).substring(
								0, 1).toUpperCase();
						if (sortLetterNew.matches("[A-Z]")) {
							sortLetter = sortLetterNew;
							sortLetterSort = sortLetter;
						}
					}
				}

				ContentValues cv = new ContentValues();
				cv.put("sortLetter", sortLetter);
				cv.put("sortLetterSort", sortLetterSort);
				cv.put("personId", personId);
				mDb.insertWithOnConflict("PersonSortLetterCacheItem", null, cv,
						SQLiteDatabase.CONFLICT_REPLACE);
				cursor.moveToNext();
			}
			long end = System.currentTimeMillis();
			Logger.i(LOG_TAG, "更新PersonSortLetterCacheItem结束总时间......" + (end - start)
					/ 1000.0 + "秒");

		} catch (final Exception e) {
			// An exception ends the loop; rows already inserted stay, and upgrade continues with
			// what exists.
			Logger.i(LOG_TAG, "更新数据库出现异常......" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns true whether or not the rename succeeded; SQL errors from the copy or drop
	 * statements reach the caller.
	 */
	public boolean upgrade(SQLiteDatabase mDb, int oldVersion, int newVersion,
			boolean hasSortLetter) throws SQLiteException {

		Logger.i(LOG_TAG, "db update  oldversion:" + oldVersion
				+ "   newversion:" + newVersion);
		boolean renamed = renameTableToTmp(mDb);
		if (renamed) {
			readColumns(mDb, "PersonCacheItem");
			readCommonColumns(mDb, "PersonCacheItem");
			long start = System.currentTimeMillis();
			// && binds tighter than ||. Example: with hasSortLetter and oldVersion 100 the table
			// is built; with oldVersion 150 it is not; without hasSortLetter it is built only
			// below 2.
			if (hasSortLetter && oldVersion < 148 || !hasSortLetter
					&& oldVersion < 2) {
				Logger.i(LOG_TAG,
						"开始创建sortLetter表=" + DateUtils.getCurrentDateTime());
				createSortLetterTable(mDb);
				fillSortLetters(mDb);
			}
			if (commonColumns.length() > 0) {
				String cmd = "";
				if (hasSortLetter && oldVersion < 148 || !hasSortLetter
						&& oldVersion < 2) {

					// The target list is every new column, while the SELECT yields the shared
					// columns plus two sort columns; they must line up in count and position. The
					// inner join drops old rows that have no sort-letter row.
					cmd = "insert into PersonCacheItem"
							+ " ("
							+ columnList.toString()
							+ ") select "
							+ commonColumnsPrefixed.toString()
							+ ", PersonSortLetterCacheItem.sortLetter, PersonSortLetterCacheItem.sortLetterSort"
							+ " from PersonCacheItem_tmp,PersonSortLetterCacheItem where PersonCacheItem_tmp.personId = PersonSortLetterCacheItem.personId";

				} else {
					// Same lower-cased names on both sides; SQLite column names match without
					// regard to case.
					cmd = "insert into PersonCacheItem" + " (" + commonColumns
							+ ") select " + commonColumns
							+ " from PersonCacheItem_tmp";
				}
				mDb.execSQL(cmd);
			}

			// Both temporary tables are dropped, so a later upgrade starts from scratch.
			mDb.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ")
					.append("PersonCacheItem").append("_tmp").toString());
			mDb.execSQL("DROP TABLE IF EXISTS PersonSortLetterCacheItem");
			long end = System.currentTimeMillis();
			Logger.i(LOG_TAG, "整个流程结束更新时间==" + (end - start) / 1000.0 + "秒");
		}
		return true;
	}

	/**
	 * The path used by DbOpenHelper.onUpgrade: the same rename, read and copy as upgrade, but
	 * without sort-letter handling.
	 */
	public void upgradeTable(SQLiteDatabase mDb) {
		boolean renamed = renameTableToTmp(mDb);
		if (renamed) {
			readColumns(mDb, "PersonCacheItem");
			readCommonColumns(mDb, "PersonCacheItem");
		}
		// When the rename fails, commonColumns may be left over from an earlier run or still be
		// null, so it is only read after a successful rename.
		if(renamed && commonColumns.length()>0){
			mDb.execSQL("insert into PersonCacheItem" + " (" + commonColumns
					+ ") select " + commonColumns + " from PersonCacheItem_tmp");
		}
		// Runs even after a failed rename; IF EXISTS makes it a no-op when there is no _tmp table.
		mDb.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ")
				.append("PersonCacheItem").append("_tmp").toString());
		Logger.i(LOG_TAG, "整个流程结束更新时间");
	}
}

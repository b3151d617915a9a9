/*
 * Keeps search keywords in the "SearchHistory" table per workspace eid taken from CurrentUser,
 * each tagged with a type. Type "0" is the default: addKeyword saves under it, and getRecent reads
 * every type except "1", including rows with no type. Other types are read and cleared by exact
 * match. saveKeyword upserts by keyword text and refreshes update_time, which is the descending
 * sort key for recent lists.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.domain.SearchKeyword;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao  extends BaseDao<SearchKeyword>{

	

	public SearchHistoryDao() {
		super("");
	}
	
	public void addKeyword(String keyword){
		saveKeyword(keyword, "0");
	}

	public static final class SearchHistoryTable implements TableColumns {

		public static final TableSchema TABLE = new CacheTable("SearchHistory")
				.addColumn("key_word", ColumnDef.ColumnType.TEXT)
				.addColumn("update_time", ColumnDef.ColumnType.TEXT)
				.addColumn("eid", ColumnDef.ColumnType.TEXT)
				.addColumn("type", ColumnDef.ColumnType.TEXT);
	}

	/**
	 * 清除当前工作圈中 type 不为 1 的查找历史
	 * 
	 * @return 清除行数
	 */
	public int deleteAll() {
		int count = 0;
		synchronized (MelvenixDbManager.DBLock) {
			final SQLiteDatabase db = MelvenixDbManager.getHelper()
					.getWritableDatabase();
			// Rows whose type is null are not deleted, because "type <> 1" is not true for NULL in
			// SQL, even though getRecent does list them.
			count = db.delete("SearchHistory",
					"eid = ? and type <> 1",
					new String[] {  CurrentUser.get().open_eid });
		}
		return count;
	}
	
	/**
	 * 按类型清除当前工作圈的查找历史
	 * 
	 * @return 清除行数
	 */
	public int deleteByType(String type) {
		int count = 0;
		synchronized (MelvenixDbManager.DBLock) {
			final SQLiteDatabase db = MelvenixDbManager.getHelper()
					.getWritableDatabase();
			count = db.delete("SearchHistory",
					"eid = ? and type = ?",
					new String[] {  CurrentUser.get().open_eid,type});
		}
		return count;
	}

	public List<SearchKeyword> getRecent(int limits) {
		return getRecentByType(limits, "0");
	}
	
	/**
	 * Returns null when limits is 0 or less, without querying, and also when no row matches.
	 * update_time holds milliseconds as text, so the DESC sort is a text comparison. It matches
	 * numeric order while the timestamps have the same number of digits.
	 */
	public List<SearchKeyword> getRecentByType(int limits , String type) {
		List<SearchKeyword> list = null;
		if (limits > 0) {
			Cursor cursor = null;
			if ("0".equals(type)) {
				 // Rows with a null type need the explicit "is null" test, because "<>" on NULL
				 // never matches.
				 cursor = queryTableWithLimit("SearchHistory", null, "eid = ? and (type <> ? or type is null)",
						new String[] { CurrentUser.get().open_eid , "1"},
						"update_time DESC", String.valueOf(limits));
				
			} else { 
				 cursor = queryTableWithLimit("SearchHistory", null, "eid = ? and type =  ?",
							new String[] { CurrentUser.get().open_eid , type},
							"update_time DESC", String.valueOf(limits));
			}
			if (cursor.moveToFirst()) {
				list = new ArrayList<SearchKeyword>();
				SearchKeyword item;
				while (!cursor.isAfterLast()) {
					item = new SearchKeyword();
					item.keyWord = cursor
							.getString(cursor
									.getColumnIndex("key_word"));
					item.updateTime = cursor
							.getString(cursor
									.getColumnIndex("update_time"));
					item.eid = cursor.getString(cursor
							.getColumnIndex("eid"));
					
					item.type = cursor.getString(cursor
							.getColumnIndex("type"));
					list.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Empty keywords are ignored. The update matches key_word alone, across every eid and type, so
	 * an existing keyword is rewritten in place rather than duplicated. Example: "report" saved
	 * under type "0" and then saved with type "2" becomes one row of type "2". Insert happens only
	 * when no row had the keyword. When open_eid is blank, eid is not set.
	 */
	public void saveKeyword(String keyword ,String type) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("key_word", keyword);
		values.put("update_time", String.valueOf(System.currentTimeMillis()));
		values.put("type", type);
		if(!StringUtils2.isBlank(CurrentUser.get().open_eid))
		   values.put("eid", CurrentUser.get().open_eid);
		if (update("SearchHistory", values, "key_word =?",
				new String[] { keyword }) <= 0) {
			   insert("SearchHistory", values);
		}

	}
}

package com.melvenix.android.domain;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.DateFormats;
import com.galvonex.ui.todonoticenew.data.TodoNoticeItem;
import com.galvonex.utils.DateFormatUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办提醒
 * 
 */
public class TodoNotice {

	public static final int TYPE_UNDO = 0;

	public static final int TYPE_DONE = 1;

	public static final int PAGESIZE = 10;

	public String content;

	public String todosourceid;

	public String headimg;

	public String appid;
	
	public String createdate;
	
	public String url;
	
	public String category;

	public int sign;

	public int undealcount;
	
	public int totalcount;
	
	public int deal; 
	
	public int delete;
	
	public String title;
	
	public int read;
	
	public int undealcountforat;

	public int undealcountforother;

	
	public TodoNotice(){
		
	}
	
	/**
	 * A null json leaves every field at its default. category is not read from JSON, while the
	 * count fields are read only here and not from a cursor.
	 */
	public TodoNotice(JSONObject json) {
		if(json!=null){
			content = json.optString("content");
			todosourceid = json.optString("todosourceid");
			read = json.optInt("read");
			deal = json.optInt("deal");
			delete = json.optInt("delete");
			title = json.optString("title");
			headimg = json.optString("headimg");
			appid = json.optString("appid");
			createdate = json.optString("createdate");
			url = json.optString("url");
			undealcount = json.optInt("undealcount");
			totalcount = json.optInt("totalcount");
			undealcountforat = json.optInt("undealcountforat");
			undealcountforother = json.optInt("undealcountforother");
		}
	}

	/**
	 * 数据库读出部分生成显示的基本数据
	 * @param cur
	 * @return
	 */
	public static TodoNotice fromCursor(Cursor cur) {
		// Counts are not read here, so they stay 0. Any exception is swallowed, and the fields
		// after the failing column stay null or 0.
		TodoNotice message = new TodoNotice();
		try {
			message.content = cur.getString(cur.getColumnIndex("content"));
			message.todosourceid = cur.getString(cur.getColumnIndex("todosourceid"));
			message.read = cur.getInt(cur.getColumnIndex("read"));
			message.deal = cur.getInt(cur.getColumnIndex("deal"));
			// The row column is named deletestatus, while the JSON key is delete.
			message.delete = cur.getInt(cur.getColumnIndex("deletestatus"));
			message.title = cur.getString(cur.getColumnIndex("title"));
			message.headimg = cur.getString(cur.getColumnIndex("headimg"));
			message.appid = cur.getString(cur.getColumnIndex("appid"));
			message.createdate = cur.getString(cur.getColumnIndex("createdate"));
			message.url = cur.getString(cur.getColumnIndex("url"));
			message.category = cur.getString(cur.getColumnIndex("category"));
		} catch (Exception e) {
		}
		return message;
	}
	
	/**
	 * 构建用户最新的待办通知数量
	 * @param todoNotice
	 * @param totalCount
	 */
	public static void refreshTodoLocal(TodoNoticeItem todoNotice, int totalCount) {
		// Copies content from the item, plus title and createdate when they are non-empty. It then
		// forces undealcount to 0, records totalCount and persists the JSON string through
		// TeamSettings.saveTodoNoticeParent. A JSONException drops the save without notice.
		try {
			JSONObject childObj = new JSONObject();
			childObj.put("content", todoNotice.content);
			if (!TextUtils.isEmpty(todoNotice.title)) {
				childObj.put("title", todoNotice.title);
			}
			if (!TextUtils.isEmpty(todoNotice.createdate)) {
				childObj.put("createdate", todoNotice.createdate);
			}
			childObj.put("undealcount", 0);
			childObj.put("totalcount", totalCount);
			TeamSettings.saveTodoNoticeParent(childObj.toString());
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 未处理数量置为0，保存到本地
	 */
	public void clearTodoCount() {
		// Builds the same kind of snapshot as refreshTodoLocal, but from this notice. content is
		// blanked and undealcount zeroed, while totalcount and the at/other unread counts are
		// saved as they stand.
		try {
			JSONObject childObj = new JSONObject();
			childObj.put("content", "");
			if (!TextUtils.isEmpty(this.title)) {
				childObj.put("title", this.title);
			}
			if (!TextUtils.isEmpty(this.createdate)) {
				childObj.put("createdate", this.createdate);
			}
			childObj.put("undealcount", 0);
			childObj.put("totalcount", this.totalcount);
			childObj.put("undealcountforat", this.undealcountforat);
			childObj.put("undealcountforother", this.undealcountforother);
			TeamSettings.saveTodoNoticeParent(childObj.toString());
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 获取所有待办show的时间
	 * @return
	 */
	public String getTimeLineTodoShowTime() {
		// Passes the formatted date, or null when createdate is empty, to
		// DateFormatUtils.formatShowTime.
		String date = getTodoTimeDateStr();
		return DateFormatUtils.formatShowTime(date);
	}
	
	/**
	 * 获取待办显示的日期
	 * @return
	 */
	public String getTodoTimeDateStr() {
		String todoContent = null;
		if (!TextUtils.isEmpty(this.createdate)) {
			try {
				// A numeric createdate is taken as milliseconds since the epoch and formatted
				// through DateFormats. Non-numeric text such as "yesterday" fails parsing and is
				// returned unchanged.
				long time = Long.parseLong(this.createdate);
				todoContent = DateFormats.formatDate(new Date(time));
			} catch (Exception e) {
				todoContent = this.createdate;
			}
		}
		return todoContent;
	}
}

package com.melvenix.android.domain;

import android.database.Cursor;

/**
 * 待办的应用tab
 * 
 */
public class TodoAppTag {

	// 应用id
	public String appId = "";

	// 应用显示名字
	public String appName = "";

	// '应用显示的序号',
	public int appSequence = 0;

	/**
	 * The cursor must already sit on a row. If a column lookup or read throws, the trace is
	 * printed and the tag is returned with the fields read so far and defaults for the rest.
	 */
	public static TodoAppTag fromCursor(Cursor cur) {
		TodoAppTag tag = new TodoAppTag();
		try {
			tag.appId = cur.getString(cur.getColumnIndex("appid"));
			tag.appName = cur.getString(cur.getColumnIndex("appname"));
			tag.appSequence = cur.getInt(cur.getColumnIndex("appsequence"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	public void setData(String id, String name, int seq) {
		appId = id;
		appName = name;
		appSequence = seq;
	}
}

package com.melvenix.android.domain;

import com.hqy.yzj.R;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoList implements Serializable {
	
	private  boolean success;
	private int undoCount =0;
	private int doneCount = 0;
	private int ignoreCount = 0;
	private int itemstotal=0;
	private List<TodoMessage> items;
	private String errormsg = "";
	public int getDoneCount() {
		return doneCount;
	}
	public String getErrormsg() {
		return errormsg;
	}
	public int getIgnoreCount() {
		return ignoreCount;
	}
	public List<TodoMessage> getItems() {
		return items;
	}
	public int getItemstotal() {
		return itemstotal;
	}
	public int getUndoCount() {
		return undoCount;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}
	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
	public void setIgnoreCount(int ignoreCount) {
		this.ignoreCount = ignoreCount;
	}
	public void setItems(List<TodoMessage> items) {
		this.items = items;
	}
	public void setItemstotal(int itemstotal) {
		this.itemstotal = itemstotal;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setUndoCount(int undoCount) {
		this.undoCount = undoCount;
	}
	public TodoList() {
		super();
	}
	
	/**
	 * Throws WeiboException with a localized message when json is null.
	 */
	public TodoList(JSONObject json)throws WeiboException {
		super();
		constructJson(json);
	}
	public TodoList(String rsp) throws WeiboException {
		super();
		JSONObject json = null;
		try {
			json = new JSONObject(rsp);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + rsp, e);
		}
		constructJson(json);
	}
	
	/**
	 * 判断更新是否成功
	 * @param rsp
	 * @throws WeiboException 
	 */
	static Boolean  UpdateIsSuc(String rsp) throws WeiboException{
		// Returns true only when the success value's string form is exactly "true". A missing key,
		// "false" or any other text gives false, and unparsable text throws WeiboException
		// carrying the raw response.
		JSONObject json = null;
		try {
			json = new JSONObject(rsp);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + rsp, e);
		}
		 String isSuc = json.optString("success");
		if(StringUtils2.isNotEmpty(isSuc)){
			return isSuc.equals("true")?true:false;
		}
		return false;
	}
	
	private void constructJson(JSONObject json) throws WeiboException  {
		if(json==null){
			throw new WeiboException(SystemUtils.getString2(R.string.todo_1));
		}
		// Missing numeric keys give 0, and a missing success gives false.
		success = json.optBoolean("success");
		undoCount = json.optInt("undoCount");
        doneCount = json.optInt("doneCount");
        ignoreCount = json.optInt("ignoreCount");
        itemstotal = json.optInt("itemstotal");
		errormsg = json.optString("errormsg");
		JSONArray array = json.optJSONArray("items");

		// items stays null, not empty, when the array is missing or has no elements, so callers of
		// getItems must handle null.
		if (array != null && array.length() > 0) {
			items = new ArrayList<TodoMessage>();
			for (int i = 0; i < array.length(); i++) {
				items.add(new TodoMessage(array.optJSONObject(i)));
			}
		}
	}

}

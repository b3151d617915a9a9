package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.DateParser;
import com.melvenix.android.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoTask implements Serializable {

	private static final long serialVersionUID = 5254440125474428243L;

	public String id;

	public int status;

	public String content;

	public String statusId;

	public User leader;

	public Date needFinishDate;

	public Date finishDate;

	public Integer sourceType;
	
	public String commentId;
	
	public String microblogId;
	
	public String visibility;
	
	public String groupId;
	
	public String groupName;
	
	public String messageId;
	
	public String createUserId;

	// 创建者
	public User createUser;

	public Date createDate;
	
	public List<Attachment> attachemts = new ArrayList<Attachment>();

	/*** 短信通知负责人 */
	public boolean notifyBySMS = false;

	/*** 负责人id */
	public String directorId;

	/**** 负责人名字 */
	public String directorName;
	
	/**** 执行人完成的user */
	public User finishUser;

	public String finishUserId;
	
	public List<TodoExecutor> executors = new ArrayList<TodoExecutor>();;

	public String origThreadId;
	
	public String origUserName;
	
	public String origContent;
	
	public boolean hasViewDetailPermission = false;

	public TodoTask() {

	}

	/**
	 * A success value other than true throws WeiboException carrying errormsg. That exception is
	 * not the JSONException caught below, so it propagates unwrapped. When neither task nor detail
	 * is an object, the task keeps its defaults.
	 */
	public TodoTask(String rsp) throws WeiboException {
		super();
		JSONObject json = null;
		try {
			json = new JSONObject(rsp);
			if (!json.optBoolean("success")) {
				String  error = json.optString("errormsg");
				throw new WeiboException(error);
			}
			if (json.optJSONObject("task") != null) {
				constructJson(json.optJSONObject("task"));
			} else if (json.optJSONObject("detail") != null) {
				constructJson(json.optJSONObject("detail"));
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + rsp, e);
		}

	}

	/**
	 * Same flow without string parsing; json must be non-null.
	 */
	public TodoTask(JSONObject json) throws WeiboException {
		super();
		if (!json.optBoolean("success")) {
			String error = json.optString("errormsg");
			throw new WeiboException(error);
		}
		if (json.optJSONObject("task") != null) {
			constructJson(json.optJSONObject("task"));
		} else if (json.optJSONObject("detail") != null) {
			constructJson(json.optJSONObject("detail"));
		}
	}

	private void constructJson(JSONObject json) throws WeiboException {
		
		id = json.optString("taskNewId");
		status = json.optInt("status");
		content = json.optString("content");
		statusId = json.optString("statusId");
		// All three dates share one pattern: day name, month name, day, time with milliseconds,
		// zone and year. What DateParser returns for an empty or non-matching string is decided
		// there.
		needFinishDate = DateParser.parseDate(json.optString("needFinishDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		
		finishDate = DateParser.parseDate(json.optString("finishDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");

		// isNull is true both for a missing key and for JSON null, so sourceType is null in either
		// case and an int otherwise.
		if (json.isNull("sourceType")) {
			this.sourceType = null;
		} else {
			this.sourceType = json.optInt("sourceType");
		}
		
		this.microblogId = json.optString("microblogId");
		this.commentId = json.optString("commentId");
		this.messageId = json.optString("messageId");
		this.visibility = json.optString("visibility");
		this.groupId = json.optString("groupId");
		this.groupName = json.optString("groupName");
		createUser = new User(json.optJSONObject("createUser"));
		createDate = DateParser.parseDate(json.optString("createDate"),
				"EEE MMM dd HH:mm:ss.SSS z yyyy");
		// Must run after createDate is parsed, or the fallback would copy null.
		if(!StringUtils2.isNotEmpty(json.optString("needFinishDate"))){
			// 没有截止日期时使用创建日期
			needFinishDate = createDate;
		}
		this.notifyBySMS = json.optBoolean("notifyBySMS");

		this.directorId = json.optString("directorId");
		this.directorName = json.optString("directorName");
		
		this.origThreadId = json.optString("orig_thread_id");
		
		this.origUserName = json.optString("orig_userName");
		
		this.origContent = json.optString("orig_content");
		
		this.hasViewDetailPermission = json.optBoolean("hasViewDetailPermission");
		
		// Executors and attachments are appended to the field-initialized lists, so constructJson
		// must run only once per object. If several executors are flagged finished or director,
		// the last one wins for finishUser and leader. A single executor can set both.
		if(!json.isNull("executors")) {
			JSONArray array = json.optJSONArray("executors");
			if(array != null && array.length() > 0) {
				for(int i = 0; i < array.length(); i++) {
					TodoExecutor executor  = new TodoExecutor(array.optJSONObject(i));
					if(executor.isFinish) {
						finishUser = executor.user;
					}
					if(executor.isDirector) {
						leader = executor.user;
					}
					executors.add(executor);
				}
			}
		}
		
		if(!json.isNull("attachment")) {
			JSONArray array = json.optJSONArray("attachment");
			if(array != null && array.length() > 0) {
				for(int i = 0; i < array.length(); i++) {
					attachemts.add(new Attachment(array.optJSONObject(i)));
				}
			}
		}
		
	}

	/**
	 * One executor entry: its user and whether it has finished or is the director.
	 */
	public static class TodoExecutor implements Serializable {
		
		private static final long serialVersionUID = -8948436290288676166L;

		/** 是否完成 */
		public boolean isFinish = false;
		
		public boolean isDirector = false;
		
		public User user;

		public TodoExecutor(){
			
		}
		
		/**
		 * A null json leaves user null and both flags false.
		 */
		public TodoExecutor(JSONObject json) throws WeiboException {
			if (json != null) {
				parseJson(json);
			}
		}

		private void parseJson(JSONObject json) throws WeiboException {
			this.user = new User(json.optJSONObject("user"));
			this.isFinish = json.optBoolean("isFinish");
			this.isDirector = json.optBoolean("isDirector");
		}
	}
}

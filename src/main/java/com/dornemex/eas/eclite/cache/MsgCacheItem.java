/*
 * Persists chat messages in the SQLite table MsgCacheItem and reads them back as Message2 objects,
 * using static helpers that take a group id. Writes build their row from getContentValues, and
 * every read that returns messages turns each row into a Message2 through cursorToMsg, so the two
 * must agree on column names. insertOrUpdate is the main write path: it updates by msgId, inserts
 * when nothing changed, then handles withdraw notices and removes the local client-id row, and
 * either step may post an event to the main thread. Most methods open the database returned by
 * getDatabase for the group, while clearMessage, queryMyFileByKey and updateGifAndGif use the
 * StoreManager database instead.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.model.ContentHolder;
import com.melvenix.android.model.EntityHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.WithdrawInfo;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * The instance methods supply the table and index SQL; all message data access goes through static
 * methods, so no per-instance message state is kept.
 */
public class MsgCacheItem extends StoreRecord{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance of a class with no instance fields, so one object is enough to reach the
	 * schema methods.
	 */
	public final static MsgCacheItem DUMY = new MsgCacheItem();

	/**
	 * Never assigned in the code shown, so queries that pass it get every column back, which
	 * cursorToMsg needs because it looks each column up by name.
	 */
	private static String[] selectors = null;

	/**
	 * 创建数据表
	 */
	@Override
	public String getCreateSQL() {
		// msgId is the primary key, so there is one row per id and insertOrUpdate's
		// update-then-insert relies on that. sendTime is VARCHAR and is bound as a string, so
		// ordering and range filters compare text, not numbers.
		return "CREATE TABLE MsgCacheItem ("
				+ "msgId VARCHAR PRIMARY KEY  NOT NULL," +
				"groupId VARCHAR ," +
				"fromUserId VARCHAR ," +
				"nickname VARCHAR ," +
				"sendTime VARCHAR, " +
				"content VARCHAR, " +
				"msgLen INTEGER NOT NULL  DEFAULT 0, " +
				"msgType INTEGER NOT NULL  DEFAULT 0," +
				"status INTEGER NOT NULL  DEFAULT 0," +
				"direction INTEGER NOT NULL  DEFAULT 0," +
				"isGif INTEGER NOT NULL  DEFAULT 0," +
				"paramJson VARCHAR," +
				"bgType VARCHAR, " +
				"notifyDesc VARCHAR, " +
				"notifyType INTEGER, " +
				"notifyStatus INTEGER NOT NULL  DEFAULT 1," +
			    "important INTEGER NOT NULL  DEFAULT 0," +
				"unReadUserCount INTEGER NOT NULL  DEFAULT 0," +
			    "sourceMsgId VARCHAR, fromClientId VARCHAR," +
			    "syncFlag INTEGER NOT NULL DEFAULT 1," +
			    "filePath VARCHAR ," +
			    "preFetchFlag INTEGER NOT NULL DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		// Matches the "sendTime, direction" ordering that most queries below use.
		return "CREATE INDEX IF NOT EXISTS MsgCacheItemIndex ON MsgCacheItem(sendTime desc, direction asc);";
	}


	/**
	 * 游标转msg（旧版，不读取文件路径）
	 */
	@Deprecated
	private static Message2 cursor2Msg(Cursor cursor) {
		// Older mapper. Unlike cursorToMsg, it reads bgType, does not read filePath, and returns
		// the object without passing it through Message2.transMsg.
		Message2 msg = new Message2();
		msg.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		msg.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		msg.fromUserId = cursor.getString(cursor.getColumnIndex("fromUserId"));
		msg.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		msg.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
		// A missing sendTime becomes "" so callers can compare times without null checks.
		if (msg.sendTime == null)
			msg.sendTime = "";
		msg.content = cursor.getString(cursor.getColumnIndex("content"));
		msg.msgLen = cursor.getInt(cursor.getColumnIndex("msgLen"));
		msg.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		msg.status = cursor.getInt(cursor.getColumnIndex("status"));
		msg.direction = cursor.getInt(cursor.getColumnIndex("direction"));
		msg.isGif = cursor.getInt(cursor.getColumnIndex("isGif"));
		msg.paramJson = cursor.getString(cursor.getColumnIndex("paramJson"));
		msg.bgType = cursor.getString(cursor.getColumnIndex("bgType"));
		msg.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
		msg.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
		msg.notifyStatus = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
		msg.important = cursor.getInt(cursor.getColumnIndex("important")) == 1;
		msg.unReadUserCount = cursor.getInt(cursor.getColumnIndex("unReadUserCount"));
		msg.sourceMsgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));
		msg.fromClientId = cursor.getString(cursor.getColumnIndex("fromClientId"));
		msg.syncFlag = cursor.getInt(cursor.getColumnIndex("syncFlag"));
		return msg;
	}
	
	/**
	 * The mapper used by every message query here. It reads columns by name, so the cursor must
	 * contain all of them; extra columns such as the joined name are ignored. bgType and
	 * preFetchFlag are not read back.
	 */
	private static Message2 cursorToMsg(Cursor cursor) {
		Message2 msg = new Message2();
		msg.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		msg.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		msg.fromUserId = cursor.getString(cursor.getColumnIndex("fromUserId"));
		msg.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		msg.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
		if (msg.sendTime == null)
			msg.sendTime = "";
		msg.content = cursor.getString(cursor.getColumnIndex("content"));
		msg.msgLen = cursor.getInt(cursor.getColumnIndex("msgLen"));
		msg.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		msg.status = cursor.getInt(cursor.getColumnIndex("status"));
		msg.direction = cursor.getInt(cursor.getColumnIndex("direction"));
		msg.isGif = cursor.getInt(cursor.getColumnIndex("isGif"));
		msg.paramJson = cursor.getString(cursor.getColumnIndex("paramJson"));
		msg.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
		msg.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
		msg.notifyStatus = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
		msg.important = cursor.getInt(cursor.getColumnIndex("important")) == 1;
		msg.unReadUserCount = cursor.getInt(cursor.getColumnIndex("unReadUserCount"));
		msg.sourceMsgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));
		msg.fromClientId = cursor.getString(cursor.getColumnIndex("fromClientId"));
		msg.syncFlag = cursor.getInt(cursor.getColumnIndex("syncFlag"));
		// getContentValues writes filePath only when localPath is non-empty, so a path stored
		// earlier survives later updates that carry no path.
		msg.localPath = cursor.getString(cursor.getColumnIndex("filePath"));
		return Message2.transMsg(msg);
	}

	/**
	 * 发送成功后缓存消息，已存在同步记录时不再插入
	 */
	public static void cacheAfterSend(final String groupId, final Message2 msg,boolean addOrUpdate){
		Cursor cursor=null;
		try{
			cursor = MelvenixDbManager.getDatabase(groupId, true).query("MsgCacheItem", null,"msgId=? and syncFlag=?",new String[]{msg.msgId,"1"}, null, null, null);
			// addOrUpdate is passed straight through and ends up as the row's syncFlag.
			if(cursor.getCount()==0){//不存在才插入
				insertOrUpdate(groupId, msg,addOrUpdate);
			}
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}


	}

	/**
	 * 把发送中的消息全部标记为发送失败
	 */
	public static void cancelAllSending(){
		try {
			// The same status change (3 to 5) is applied to both the StoreManager database and the
			// MelvenixDbManager writable database. Any exception is swallowed, so a failure on the
			// first update also skips the second.
			StoreManager.getDatabase().execSQL("UPDATE MsgCacheItem SET status=5 WHERE status = 3", new Object[0]);
			MelvenixDbManager.getHelper().getWritableDatabase().execSQL("UPDATE MsgCacheItem SET status=5 WHERE status = 3");
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike delMessage, this runs on the StoreManager database and has no WHERE clause, so every
	 * group's rows in that table are removed.
	 */
	public static void clearMessage(){
		StoreManager.getDatabase().execSQL("DELETE FROM MsgCacheItem");
	}

	/**
	 * Runs at the end of insertOrUpdate. After the message is saved under its own msgId, the row
	 * stored under its clientMsgId is removed. A ContentHolder event is posted only when a row was
	 * actually deleted, so repeated calls post nothing.
	 */
	public static void dealWithClientMsg(String groupId,Message2 msg){
		if(msg != null && msg.clientMsgId != null){
			int count = deleteByMsgId(groupId,msg.clientMsgId);
			if(count > 0){
				BusProvider.postToMainThread(new ContentHolder(msg.clientMsgId));
			}
		}
	}

	/**
	 * 删除某个群组的消息列表
	 */
	public static void delMessage(final String groupId){
		// groupId both picks the database and filters the rows.
		MelvenixDbManager.getDatabase(groupId,true).execSQL("DELETE FROM MsgCacheItem WHERE groupId=?",new Object[]{groupId});
	}
	
	/**
	 * 删除单条消息
	 */
	public static void delete(final String groupId, Message2 msg){
		deleteByMsgId(groupId,msg.msgId);
	}
	
	/**
	 * Matches on msgId only, with groupId used just to pick the database. Because msgId is the
	 * primary key, the returned row count is 0 or 1.
	 */
	public static int deleteByMsgId(String groupId,String msgId){
		int a=0;
		a = MelvenixDbManager.getDatabase(groupId,true).delete("MsgCacheItem", "msgId=?", new String[]{msgId});
		return a;
	}
	
	/**
	 * ignoreSendTime leaves sendTime out, so an update keeps the stored time, which
	 * updateWithDrawMsg relies on. A null nickname is stored as "" and syncFlag becomes 1 or 0.
	 * isGif is not written, so an inserted row takes the column default of 0.
	 */
	public static ContentValues getContentValues(final String groupId, Message2 msg,boolean ignoreSendTime,boolean syncFlag){
		ContentValues cv = new ContentValues();
		cv.put("msgId", msg.msgId);
		cv.put("groupId", groupId);
		cv.put("fromUserId", msg.fromUserId);
		String nn =StringUtils2.nullToEmpty(msg.nickname);
		cv.put("nickname", nn);
		if(!ignoreSendTime)
		{
			cv.put("sendTime", msg.sendTime);
		}
		cv.put("msgLen", msg.msgLen);
		cv.put("msgType", msg.msgType);
		cv.put("status", msg.status);
		cv.put("content", msg.content);
		cv.put("direction", msg.direction);
		cv.put("paramJson", msg.paramJson);
		cv.put("bgType", msg.bgType);
		cv.put("notifyDesc", msg.notifyDesc);
		cv.put("notifyType", msg.notifyType);
		cv.put("notifyStatus", msg.notifyStatus);
		cv.put("important", msg.important?1:0);
		cv.put("unReadUserCount", msg.unReadUserCount);
		cv.put("sourceMsgId", msg.sourceMsgId);
		cv.put("fromClientId", msg.fromClientId);
		cv.put("syncFlag", syncFlag?1:0);
		// Only a non-empty path is written, so an update never clears a stored filePath.
		if(!TextUtils.isEmpty(msg.localPath)){
			cv.put("filePath", msg.localPath);
		}
		cv.put("preFetchFlag", msg.preFetchFlag);
		return cv;
	}
	/**
	 * 获取当前未读消息数目
	 */
	public static int getUnreadCount(String groupId){
		// Counts rows in the group with status 0 that were sent by someone other than the current
		// user. Any exception is logged and 0 is returned.
		Cursor cursor = null;
		int unreadCount=0;
		try {
			// A row whose fromUserId is NULL never satisfies "<>" in SQL, so it is not counted.
			cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem",new String[]{"count(1) c"}, "groupId=? and fromUserId<>? and status=?",
					new String[]{groupId,CurrentUser.get().id,"0"}, null, null, null);
			cursor.moveToFirst();	
			// count(1) returns one row, and its column is aliased as c.
			if(cursor.getCount() > 0){
				unreadCount = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.verbose("MsgCacheItem", "groupid:"+groupId, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return unreadCount;
	}
	
	/**
	 * 获取当前语音、视频 未读消息数目
	 */
	public static int getUnreadVdCount(String groupId){
		// Counts msgType 3 rows from other users whose status is anything but 1. This is wider
		// than getUnreadCount, which needs status exactly 0. For example, a row with status 5 is
		// counted here but not there. Errors are printed and 0 is returned.
		Cursor cursor = null;
		int unreadVdCount = 0;
		try {
			cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT count(1) c FROM MsgCacheItem p where p.msgType=? and groupId=? and status <> 1 and fromUserId <> ?",
					new String[]{String.valueOf(3),groupId,CurrentUser.get().id});
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				unreadVdCount = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return unreadVdCount;
	}

	public static void insertOrUpdate(final String groupId, Message2 msg) {
		// The default overload stores the row with syncFlag 1.
		insertOrUpdate(groupId,msg,true);
	}
	/**
	 * 更新或插入消息
	 */
	public static void insertOrUpdate(final String groupId, Message2 msg,boolean addOrUp) {
		// addOrUp is used as the syncFlag argument. For example, insertOrUpdate(g, m, false)
		// writes syncFlag 0, which loadMsgFromCache2 with syncedOnly then skips.
		ContentValues cv = getContentValues(groupId, msg,false,addOrUp);
		int i = MelvenixDbManager.getDatabase(groupId,true).update("MsgCacheItem", cv, "msgId=?", new String[]{msg.msgId});
		// The insert happens only when the update matched no row, so the full set of values,
		// including sendTime, replaces an existing row.
		if(i<=0){
			MelvenixDbManager.getDatabase(groupId,true).insert("MsgCacheItem", null, cv);
		}
		// These steps run after the row is saved, so the withdraw notice itself is cached before
		// its target is rewritten or deleted, and the client-id row is removed last.
		withdrawMsg(groupId,msg);
		dealWithClientMsg(groupId,msg);
	}
	/**
	 * 得到消息
	 */
	public static Message2 loadMsg(final String groupId, String msgId){
		// A blank id returns null without a query. A missing row or an exception also gives null.
		Message2 msg = null;
		if(StringUtils2.isBlank(msgId))
			return msg;
		Cursor cursor = null;
        try {
			// Filters on msgId alone; groupId only chooses the database.
			cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem", selectors, "msgId=?", new String[]{msgId}, null, null, null);
			cursor.moveToFirst();
            if(cursor.getCount() > 0 ){
                msg = cursorToMsg(cursor);
                cursor.moveToNext();
            }
        } catch (Exception e) {
			Logger.verbose("MsgCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
		return msg;
	}
	/**
	 * 得到一段时间之内的消息(不含临界值)
	 * @param groupId 群id
	 * @param start 起始时间
	 * @param end 结束时间
	 * @return List<Message2>
	 */
	public static List<Message2> loadMsg(final String groupId, String start, String end, boolean asc) {
		Cursor cursor = null;
        // Both bounds are exclusive, msgType 9 is left out and at most 20 rows are read. When asc
        // is false, the newest 20 are read and each is placed at the front, so the list still
        // comes back in ascending order. For example, with times t1..t30 in range, the descending
        // read gives t30..t11 and the list ends up as t11..t30.
        List<Message2> msgList = new LinkedList<Message2>();
        try {
        	String order = null;
        	if(asc){
        		order = "asc";
        	}else{
        		order = "desc";
        	}
        	StringBuffer sb =new StringBuffer();
        	sb.append("sendTime").append(" ").append(order);
        	order=sb.toString();
        	// The arguments are passed as end then start, matching "sendTime < ?" then "sendTime >
        	// ?".
        	cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem", selectors, "groupId=? and msgType <> ? and sendTime < ? and sendTime > ? ",
					new String[]{groupId, String.valueOf(9), end, start}, null, null, order, String.valueOf(20));
			cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	Message2 msg = cursorToMsg(cursor);
            	if(asc){
            		msgList.add(msg);
            	}else{
            		msgList.add(0,msg);
            	}
            	cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }
	
	/**
	 * Both bounds are inclusive and the read is ascending with LIMIT count, so this returns the
	 * oldest count messages in the window, excluding type 9. Errors are logged and whatever was
	 * read so far is returned.
	 */
	public static List<Message2> loadMsgBySendTime(final String groupId, String start, String end, int count) {
		Cursor cursor = null;
        List<Message2> msgList = new LinkedList<Message2>();
        try {
        	cursor = MelvenixDbManager.getDatabase(groupId,false).query(
					"MsgCacheItem", selectors,
					"sendTime <= ? and sendTime >= ? and groupId = ? and msgType != ?",
					new String[]{end,start,groupId,String.valueOf(9)}, null, null,
					"sendTime", String.valueOf(count));
			cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	Message2 msg = cursorToMsg(cursor);
            	msgList.add(msg);
            	cursor.moveToNext();
            }
        } catch (Exception e) {
			Logger.verbose("MsgCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }
	
	/**
	 * 按消息类型加载消息列表
	 */
	public static List<Message2> loadMsgFromCacheByMsgType(String[] msgTypes,final String groupId) {
		// Stays null when groupId is blank, and also when the query throws before the list is
		// created.
		List<Message2> msgList = null;
		Cursor cursor = null;
		boolean isForImageList = false;
		// Image-list mode is on only when exactly one type is asked for and it is 8 or 15. For
		// example, {"8"} turns it on, while {"8","15"} leaves it off.
		if(msgTypes != null && (msgTypes.length == 1) && msgTypes[0].equals(String.valueOf(8))){
			isForImageList = true;
		}else if(msgTypes != null && (msgTypes.length == 1) && msgTypes[0].equals(String.valueOf(15))){
			isForImageList = true;
		}
		if (!StringUtils2.isBlank(groupId)) {
			try {
				StringBuffer sb = new StringBuffer();
				if(msgTypes!=null){
					boolean isFirst = true;
					// The types are joined into the IN list as text rather than bound, so each
					// entry has to be a plain numeric string.
					for(String type : msgTypes){
						if(!isFirst){
							sb.append(",");
						}
						sb.append(type);
						isFirst = false;
					}
						
				}
				cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem", selectors, "groupId=? and msgType in ("+sb.toString()+")", new String[]{groupId}, null,
						null, "sendTime asc,direction asc", null);
				msgList = new LinkedList<Message2>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message2 msg = cursorToMsg(cursor);
					// For types 4, 8 and 15, any row whose emojiType is "original" is skipped.
					// After that, in image-list mode, type 8 and 15 rows with an image extension
					// are dropped; otherwise only type 8 and 15 rows with an image extension are
					// kept. For example, {"8"} yields the non-image type-8 files. Type 4 and all
					// other types are kept.
					if(msg.msgType == 4 || msg.msgType == 8 || msg.msgType == 15){
						FileMessageWrapper w = new FileMessageWrapper(msg);
						if("original".equalsIgnoreCase(w.emojiType)){
							cursor.moveToNext();
							continue;
						}
						if(isForImageList&&msg.msgType == 8&&ImageUtils.isImageFile(w.ext)){
							cursor.moveToNext();
							continue;
						}
						if(isForImageList&&msg.msgType == 15&&ImageUtils.isImageFile(w.ext)){
							cursor.moveToNext();
							continue;
						}
						if(!isForImageList&&msg.msgType == 8&&!ImageUtils.isImageFile(w.ext)){
							cursor.moveToNext();
							continue;
						}
						if(!isForImageList&&msg.msgType == 15&&!ImageUtils.isImageFile(w.ext)){
							cursor.moveToNext();
							continue;
						}
						msgList.add(msg);
					}else{
						msgList.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Logger.verbose("MsgCacheItem", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return msgList;
	}
	
	/**
	 * 按时间升序加载时间范围内的消息
	 * @param groupId
	 * @param start 起始时间
	 * @param end 结束时间
	 */
	public static List<Message2> loadNextMsg(final String groupId, String start, String end){
		// Passes asc true: the oldest 20 rows strictly between the bounds, in ascending order.
		return loadMsg(groupId, start, end, true);
	}
	
	/**
	 * 按时间倒序取时间范围内的消息，返回按时间升序排列的列表
	 * @param groupId
	 * @param start 起始时间
	 * @param end 结束时间
	 */
	public static List<Message2> loadPreMsg(final String groupId, String start, String end){
		// Passes asc false, which reads the 20 rows nearest end and reorders them ascending.
		return loadMsg(groupId,start,end,false);
	}
	
	/**
	 * 把某个群组的消息列表设为已读
	 */
	public static void markAllAsRead(final String groupId){
		// Only rows with status 0 become 1, which clears what getUnreadCount counts for the group.
		MelvenixDbManager.getDatabase(groupId,true).execSQL("UPDATE MsgCacheItem SET status=1 WHERE groupId=? and status = 0",new Object[]{groupId});
	}
	/**
	 * 加载消息内容，过滤提示消息
	 */
	public static List<Message2> loadMsgFromCache(final String groupId, final String count, final String order) {
		Cursor cursor = null;
		// order is inserted into ORDER BY without binding, so it must be "asc" or "desc".
		String lastMsgOrder =  TextUtils.isEmpty(order) ? "desc":order;
		// count is passed as the LIMIT text, and a blank count becomes 100.
		String maxCount = StringUtils2.isBlank(count) ? "100" : count;
        List<Message2> msgList = new LinkedList<Message2>();
        if (!StringUtils2.isBlank(groupId)) {
	        try {
	        	cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem", 
						selectors, "groupId=? and msgType <> ?", 
						new String[]{groupId, String.valueOf(9)}, null, null, 
						"sendTime " + lastMsgOrder + ",direction asc", maxCount);
				cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	Message2 msg = cursorToMsg(cursor);
	            	// Each row is placed at the front, so the default descending read yields the
	            	// latest rows in ascending order. With order "asc", the oldest rows come back
	            	// newest first instead. A blank groupId gives an empty list.
	            	msgList.add(0, msg);
	            	cursor.moveToNext();
	            }
	        } catch (Exception e) {
				Logger.verbose("MsgCacheItem", e.getMessage(), e);
	        } finally {
	            if (cursor != null && !cursor.isClosed()) {
	                cursor.close();
	            }
	        }
        }
		return msgList;
    }
	/**
	 * 加载消息内容
	 */
	public static List<Message2> loadMsgFromCache(final String groupId, final String count) {
		// Uses the default "desc" order.
		return loadMsgFromCache(groupId, count, null);
	}
	


	/**
	 * 加载消息内容
	 */
	public static List<Message2> loadMsgFromCache2(final String groupId, final String count, final String order) {
		// syncedOnly false makes this behave like loadMsgFromCache.
		return loadMsgFromCache2(groupId, count, order,false);
	}
	public static List<Message2> loadMsgFromCache2(final String groupId, final String count, final String order,boolean syncedOnly) {
		Cursor cursor = null;
		String lastMsgOrder = TextUtils.isEmpty(order) ? "desc":order;
		String maxCount = StringUtils2.isBlank(count) ? "100" : count;
        List<Message2> msgList = new LinkedList<Message2>();
        if (!StringUtils2.isBlank(groupId)) {
	        try {
	        	String selector = "groupId=? and msgType <> ? ";
	        	if(syncedOnly){
	        		// Drops rows written with syncFlag 0, for example through
	        		// insertOrUpdate(groupId, msg, false).
	        		selector += "and syncFlag = 1 ";
	        	}
	        	cursor = MelvenixDbManager.getDatabase(groupId,false).query("MsgCacheItem", 
						selectors, selector, 
						new String[]{groupId, String.valueOf(9)}, null, null, 
						"sendTime " + lastMsgOrder + ",direction asc", maxCount);
				cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	Message2 msg = cursorToMsg(cursor);
	            	msgList.add(0, msg);
	            	cursor.moveToNext();
	            }
	        } catch (Exception e) {
				Logger.verbose("MsgCacheItem", e.getMessage(), e);
	        } finally {
	            if (cursor != null && !cursor.isClosed()) {
	                cursor.close();
	            }
	        }
        }
		return msgList;
    }

	/**
	 * Orders the whole group ascending and maps only the first row. Returns null for a group with
	 * no messages other than type 9.
	 */
	public static Message2 queryEarlyestMsgItemByGroupId(final String groupId){
		Message2 m=null;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,true).rawQuery("SELECT * FROM MsgCacheItem where groupId=? and msgType <> ? order by sendTime asc,direction asc", new String[]{groupId, String.valueOf(9)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				m=cursorToMsg(cursor);
			}
			cursor.close();
		}
		return m;
	}
	/**
	 * 根据groupId查询未读的提及消息
	 * @param groupId
	 * @return
	 */
	public static List<Message2> queryAllUnReadMentionMsgItem(final String groupId, int notifyType){
		// Selects the group's rows with notifyStatus 0 and the given notifyType, newest first.
		List<Message2> list = new ArrayList<Message2>();;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT * FROM MsgCacheItem where groupId=? and notifyStatus=0 and notifyType=? order by sendTime desc,direction asc", new String[]{groupId, String.valueOf(notifyType)});
		if(cursor != null && cursor.getCount() > 0) {
			// A fresh cursor sits before the first row, so the first moveToNext lands on row one
			// and no row is skipped.
			while (cursor.moveToNext()) {
				list.add(cursorToMsg(cursor));
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * 根据groupId查询已获取到的最新消息(不含发送中、发送失败、已删除及未同步的消息)
	 * @param groupId
	 * @return
	 */
	public static Message2 queryLastestMsgItemByGroupIdWhichNotSendingOrFail(final String groupId){
		// Leaves out rows with status 2, 3 or 5 and rows with syncFlag 0; status 3 is what
		// cancelAllSending turns into 5. Unlike queryLastestMsgItemByGroupId, type 9 rows are not
		// excluded here.
		Message2 m=null;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,true).rawQuery("SELECT * FROM MsgCacheItem where (groupId=? and status <> 2 and status<>5 and status<>3 and syncFlag = 1) order by sendTime desc,direction asc", 
				new String[]{groupId});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				m = cursorToMsg(cursor);
			}
			cursor.close();
		}
		return m;
	}
	/**
	 * 根据groupId查询已获取到的最新消息
	 * @param groupId
	 * @return
	 */
	public static Message2 queryLastestMsgItemByGroupId(final String groupId){
		// The newest row of any status and sync state, excluding type 9. Returns null when there
		// is none.
		Message2 m=null;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,true).rawQuery("SELECT * FROM MsgCacheItem where groupId=? and msgType <> ? order by sendTime desc,direction asc", 
				new String[]{groupId, String.valueOf(9)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				m=cursorToMsg(cursor);
			}
			cursor.close();
		}
		return m;
	}
	/**
	 * Uses the same filter as queryAllUnReadMentionMsgItem but keeps only the newest row.
	 */
	public static Message2 queryLastestMentionMsgItem(final String groupId, int notifyType){
		Message2 m=null;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT * FROM MsgCacheItem where groupId=? and notifyStatus=0 and notifyType=? order by sendTime desc,direction asc", new String[]{groupId, String.valueOf(notifyType)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				m=cursorToMsg(cursor);
			}
			cursor.close();
		}
		return m;
	}
	/**
	 * Counts the rows queryAllUnReadMentionMsgItem would return. The count is read by column index
	 * 0 because COUNT(*) has no alias.
	 */
	public static int queryMentionUnreadCount(final String groupId, int notifyType){
		int unReadCount = 0;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT COUNT(*) FROM MsgCacheItem WHERE groupId=? and notifyStatus=0 and notifyType=?", new String[]{groupId, String.valueOf(notifyType)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				unReadCount = cursor.getInt(0);
			}
			cursor.close();
		}
		return unReadCount;
	}
	public static int queryMsgNotifyStatus(final String groupId, String msgId) {
		// With no matching row the result is 1, the same as the column default.
		int status = 1;
		Cursor cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT notifyStatus FROM MsgCacheItem WHERE groupId=? and msgId=?", new String[]{groupId, msgId});
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
			}
			cursor.close();
		}
		return status;
	}
	public static void updateNotifyStatusInThread(final String groupId, final String msgId, final int notifyStatus) {
        // updateNotifyStaus is handed to RequestManager as the run step. The success and fail
        // handlers are empty, so the caller gets neither a result nor an error.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            @Override
            public void run(Object arg0) throws AbsException {
            	updateNotifyStaus(groupId, msgId, notifyStatus);
            }

            @Override
            public void success(Object arg0) {
            }

            @Override
            public void fail(Object arg0, AbsException e) {
            }
        });
    }
	public static void updateNotifyStaus(final String groupId, String msgId, int notifyStatus){
		// Filters on msgId only; groupId just selects the database.
		MelvenixDbManager.getDatabase(groupId,true).execSQL("UPDATE MsgCacheItem SET notifyStatus=? WHERE msgId=?", new Object[]{notifyStatus,msgId});
	}
	public static void updateState(final String groupId,String msgId, int state){
		// Sets status for one msgId; markAllAsRead uses 1 for read, and cancelAllSending changes 3
		// to 5.
		MelvenixDbManager.getDatabase(groupId,true).execSQL("UPDATE MsgCacheItem SET status=? WHERE msgId=?", new Object[]{state,msgId});
	}

	public static List<SearchResult> queryMyFileByKey(String key){
		// A limit of 0 adds no LIMIT clause.
		return queryMyFileByKey(key,0);
	}
	/**
	 * 查找文件
	 * @param key
	 * @return
	 */
	public static List<SearchResult> queryMyFileByKey(String key,int limit){
		// Searches the StoreManager database across all groups for type 8 and 15 rows whose
		// content contains key. Because key is wrapped in % for LIKE, any % or _ inside it also
		// acts as a wildcard. Returns null for an empty key or no rows, and an empty list when
		// every row is filtered out.
		List<SearchResult> list = null;
		if(!TextUtils.isEmpty(key)){
			Cursor cursor = null;
			try {
				StringBuffer sb =new StringBuffer();
				sb.append("(").append(8).append(",").append(15).append(")");
				// The condition a.fromUserId=b.personId sits in WHERE, so rows with no matching
				// person fail it and are dropped despite the LEFT JOIN.
				String vv=	" msgType in "+sb.toString()+" and content like ? and a.fromUserId=b.personId order by sendTime desc";
				String[] args = new String[]{"%" + key + "%"};
				if(limit>0){
					// LIMIT applies before the Java filtering below, so fewer rows than the limit
					// can come back. For example, with limit 10, if 3 of the 10 rows are images, 7
					// results are returned.
					vv+=" limit "+limit;
				}
				Logger.info("XTParticipantDataHelper", "queryMyFileByKey-> SELECT * FROM MsgCacheItem WHERE "+vv);
				cursor = StoreManager.getInstance().getReadableDb().rawQuery(
						"SELECT a.*, b.name FROM MsgCacheItem a LEFT JOIN PersonCacheItem b WHERE "+ vv, args
				);
				if(cursor != null) {
					if (cursor.moveToFirst()) {
						list = new ArrayList<SearchResult>();
						while (!cursor.isAfterLast()) {
							SearchResult searchResult = new SearchResult();
							searchResult.searchType = 11;
							searchResult.message = cursorToMsg(cursor);
							if (searchResult.message != null) {
								// Only file messages with non-empty paramJson are kept. Within
								// those, "original" emoji and files with an image extension are
								// skipped.
								if (!TextUtils.isEmpty(searchResult.message.paramJson) && searchResult.message.isFileMsg()) {
									FileMessageWrapper w = new FileMessageWrapper(
											searchResult.message);
									if ("original".equalsIgnoreCase(w.emojiType)) {
										cursor.moveToNext();
										continue;
									}
									if (searchResult.message.msgType == 8 && ImageUtils.isImageFile(w.ext)) {
										cursor.moveToNext();
										continue;
									}
									if (searchResult.message.msgType == 15 && ImageUtils.isImageFile(w.ext)) {
										cursor.moveToNext();
										continue;
									}
									list.add(searchResult);
								}
							}
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				Logger.verbose("MsgCacheItem", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return list;
	}
	/**
	 * Results are in the group, newest first. Type 9 is filtered in Java rather than SQL. There is
	 * no catch, so query errors reach the caller, but the cursor is still closed.
	 */
	public static List<Message2> queryMsgByContentKey(String key,String groupId){
		Cursor cursor = null;
        List<Message2> msgList = null;
        try {
        		cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT * FROM MsgCacheItem where groupId=? and content like ? order by sendTime desc,direction asc", 
					 new String[]{groupId, "%" + key + "%"});
        		if(cursor != null) {
					msgList = new LinkedList<Message2>();
					cursor.moveToFirst();	
		            while (!cursor.isAfterLast()) {
		            	Message2 msg = cursorToMsg(cursor);
		            	if(msg.msgType != 9)msgList.add(msg);
	    	        	cursor.moveToNext();
		        	}
				}
        } finally {
             if (cursor != null && !cursor.isClosed()) {
                cursor.close();
             }
        }
        
		return msgList;
	
	}
	
	/**
	 * Every message in the group, oldest first, except type 9. The list is null only if the cursor
	 * is null.
	 */
	public static List<Message2> queryAllMsg(String groupId){
		Cursor cursor = null;
        List<Message2> msgList = null;
        try {
        		cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery("SELECT * FROM MsgCacheItem where groupId=? order by sendTime asc,direction asc", 
					 new String[]{groupId});
				if(cursor!=null){
					msgList = new LinkedList<Message2>();
					cursor.moveToFirst();
		            while (!cursor.isAfterLast()) {
		            	Message2 msg = cursorToMsg(cursor);
		            	if(msg.msgType != 9)msgList.add(msg);
		            	cursor.moveToNext();
		        	}
				}
        } finally {
             if (cursor != null && !cursor.isClosed()) {
                cursor.close();
             }
        }
        
		return msgList;
	
	}
	
	public static List<Message2> queryAllMsgAndMsgIndex(String groupId, String msgId) {
    	if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId))
			return null;
		Cursor cursor = null;
        List<Message2> msgList = null;
        // The subquery fetches the sendTime of msgId, which is unique as the primary key, so the
        // list starts at that message. If msgId is not found, the subquery yields NULL, the
        // comparison is never true, and the list is empty.
        String sql=
				"SELECT * FROM MsgCacheItem where groupId=? and sendTime>=(select sendTime from MsgCacheItem where msgid=?"
						+") order by sendTime asc,direction asc";
        try {
        		cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery(sql, new String[]{groupId, msgId});
				if(cursor!=null){
					msgList = new LinkedList<Message2>();
					cursor.moveToFirst();
		            while (!cursor.isAfterLast()) {
		            	Message2 msg = cursorToMsg(cursor);
		            	if(msg.msgType != 9)msgList.add(msg);
		            	cursor.moveToNext();
		        	}
				}
        } finally {
             if (cursor != null && !cursor.isClosed()) {
                cursor.close();
             }
        }
		return msgList;
	}

	public static List<Message2> queryAllMsgAndMsgIndexWithSendTime(String groupId, String msgId, String sendTime) {
		if(TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId))
			return null;
		Cursor cursor = null;
		List<Message2> msgList = null;
		// The lower bound is the given sendTime, so no lookup by msgId is needed.
		String sql =
				"SELECT * FROM MsgCacheItem where groupId=? and sendTime>=? "
						+"order by sendTime asc,direction asc";
		try {
			cursor = MelvenixDbManager.getDatabase(groupId,false).rawQuery(sql, new String[]{groupId, String.valueOf(sendTime)});
			if(cursor!=null){
				msgList = new LinkedList<Message2>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message2 msg = cursorToMsg(cursor);
					if(msg.msgType != 9)msgList.add(msg);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return msgList;
	}
	
	/**
	 * 获取时间范围内的msg，按时间升序返回
	 * @param groupId
	 * @param endTime
	 * @param startTime
	 * @return
	 */
	public static List<Message2> queryMsgBeforeTime(String groupId, String endTime, String startTime, int index) {
		Cursor cursor = null;
        ArrayList<Message2> msgList = null;
        // Returns null when any argument is empty.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(endTime) &&  !TextUtils.isEmpty(startTime)) {
			msgList = new ArrayList<Message2>();
			String limit = (index > 0) ? String.valueOf(index) : null;
			try {
				cursor = MelvenixDbManager.getDatabase(groupId,true).query("MsgCacheItem",null,
						"groupId = ? and msgType != ? and sendTime >= ? and sendTime <= ?",
						new String[]{groupId,String.valueOf(9), endTime,startTime},
						null,null,"sendTime desc",limit);
	            cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	Message2 message2 = cursorToMsg(cursor);
					msgList.add(0,message2);
					cursor.moveToNext();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (cursor != null && !cursor.isClosed()) {
	                cursor.close();
	            }
	        }
        }
        return msgList;
	}

	// 查询预加载消息msgId
	public static List<String> queryPreFetch(String groupId, boolean oldNewFlag) {
		Cursor cursor = null;
		List<String> mMsgIds = null;
		SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
		try {
			// True selects every non-zero flag. False selects only flag 2, the value
			// setPreFetchReadFail writes.
			if (oldNewFlag) {
				cursor = db.query("MsgCacheItem", new String[] { "msgId" },
						"groupId = ? and preFetchFlag != 0", new String[] { groupId }, null, null, "sendTime asc");
			} else {
				cursor = db.query("MsgCacheItem", new String[] { "msgId" },
						"groupId = ? and preFetchFlag = 2", new String[] { groupId }, null, null, "sendTime asc");
			}
			// Returns null when nothing matches, otherwise the ids in ascending time order.
			if (cursor != null && cursor.moveToFirst()) {
				int size = cursor.getCount();
				mMsgIds = new ArrayList<String>(size);
				for (int i = 0; i < size; i++) {
					String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
					mMsgIds.add(msgId);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mMsgIds;
	}

	// 重置预加载标记
	public static void resetPreFetchFlag(String groupId, boolean oldNewFlag) {
		SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
		ContentValues cv = new ContentValues();
		cv.put("preFetchFlag", 0);
		// Uses the same flag split as queryPreFetch, so resetting with the same oldNewFlag clears
		// exactly the ids that query returned.
		if (oldNewFlag) {
			db.update("MsgCacheItem", cv, "preFetchFlag != 0 and groupId = ?", new String[] { groupId });
		} else {
			db.update("MsgCacheItem", cv, "preFetchFlag = 2 and groupId = ?", new String[] { groupId });
		}
	}

	// 设置读取失败消息范围 根据时间范围标记
	public static void setPreFetchReadFail(String groupId, String fromMsgId, String toMsgId) {
		SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
		Cursor cursor = null;
		try {
			String fromMsgTime = "";
			String toMsgTime = "";
			// Both time lookups and the update share one transaction. An early return skips
			// setTransactionSuccessful, and the finally block then ends the transaction without
			// committing.
			db.beginTransaction();
			cursor = db.query("MsgCacheItem", new String[] { "sendTime" }, "groupId = ? and msgId = ?", new String[] { groupId, fromMsgId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fromMsgTime = cursor.getString(cursor.getColumnIndex("sendTime"));
			} else {
				return;
			}
			// The first cursor is closed before the variable is reused, since the finally block
			// only closes the one held last.
			cursor.close();
			cursor = db.query("MsgCacheItem", new String[] { "sendTime" }, "groupId = ? and msgId = ?", new String[] { groupId, toMsgId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				toMsgTime = cursor.getString(cursor.getColumnIndex("sendTime"));
			} else {
				return;
			}
			// The update marks, with flag 2, every row in the group whose sendTime lies between
			// the two times inclusive. If fromMsgId is newer than toMsgId, the range is empty and
			// nothing is marked.
			if (!TextUtils.isEmpty(fromMsgTime) && !TextUtils.isEmpty(toMsgTime)) {
				ContentValues cv = new ContentValues();
				cv.put("preFetchFlag", 2);
				db.update("MsgCacheItem", cv, "sendTime >= ? and  sendTime <= ? and groupId = ?", new String[] { fromMsgTime, toMsgTime, groupId });
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the transaction never stays
			// open.
			db.endTransaction();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询某时间之后的消息列表
	 * @param groupId 群组id
	 * @param sendTime 发送时间
	 * @return List<Message2>
	 */
	public static List<Message2> queryMsgsAfterTime(String groupId, String sendTime) {
		// An inclusive lower bound in ascending order. Unlike the other range queries, type 9 rows
		// are included. Returns null if either argument is empty.
		Cursor cursor = null;
        ArrayList<Message2> msgList = null;
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(sendTime)) {
			msgList = new ArrayList<Message2>();
			try {
				cursor = MelvenixDbManager.getDatabase(groupId,true).query("MsgCacheItem",null,"groupId = ? and sendTime >= ?",
						new String[]{groupId,sendTime},null,null, "sendTime asc");
	            cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	Message2 msg = cursorToMsg(cursor);
	            	msgList.add(msg);
					cursor.moveToNext();
					}
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (cursor != null && !cursor.isClosed()) {
	                cursor.close();
	            }
	        }
        }
        return msgList;
	}

	public static void withdrawMsg(String groupId, Message2 msg){
		// Only withdraw messages are handled. The target id and action come from WithdrawInfo, and
		// nothing happens when its paramJson is empty or the target id is null.
		if(msg == null || !msg.ifWithdrawMsg())
			return;
		WithdrawInfo info = new WithdrawInfo(msg);
		if (TextUtils.isEmpty(info.paramJson) || info.withdrawMsgId == null)
			return;
		String id = info.withdrawMsgId;
		String type = info.withdrawMsgType;
		// For "replace", the target row is rewritten as a type-0 message carrying the notice's
		// content, and updateWithDrawMsg fills in its paramJson and sender from the stored row.
		if ("replace".equals(type)) {
			Message2 newMsg = new Message2();
			newMsg.msgId = id;
			newMsg.msgType = 0;
			newMsg.content = msg.content;
			updateWithDrawMsg(groupId, newMsg);
			// The notice takes whatever paramJson updateWithDrawMsg set. If no stored target row
			// was found, the field keeps the value of a fresh Message2.
			msg.paramJson = newMsg.paramJson;
		}  else if ("delete".equals(type)){
			deleteByMsgId(groupId, id);
		}
		// Posted for any withdraw message that passes the checks above, including action types
		// other than "replace" and "delete" that change nothing in the table.
		BusProvider.postToMainThread(new EntityHolder(msg));
	}

	public static void updateWithDrawMsg(String groupId, Message2 message){
		SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
		// The read and the write share a transaction that commits only after the update succeeds;
		// an exception is printed and the transaction rolls back.
		db.beginTransaction();
		Cursor cursor = null;
		try{
			cursor = db.query("MsgCacheItem", null,"groupId = ? and msgId = ?",new String[]{groupId,message.msgId}, null, null, null);
			Message2 msg = null;
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				msg = cursorToMsg(cursor);
				cursor.moveToNext();
			}
			JSONObject paramObj;
			// A stored type of 0 means the row was already replaced, since withdrawMsg writes type
			// 0, so its paramJson is reused rather than merged again.
			if(msg != null && msg.msgType != 0){
				// An empty, literal "null" or unparsable paramJson starts from a new JSON object,
				// so the withdraw markers are always written.
				if(TextUtils.isEmpty(msg.paramJson) || TextUtils.equals(msg.paramJson,"null")){
					paramObj = new JSONObject();
				}else{
					try{
						paramObj = new JSONObject(msg.paramJson);
					}catch(Exception e){
						paramObj = new JSONObject();
					}
				}
				paramObj.put("withdrawMsgType","replace");
				paramObj.put("withdrawMsgId",message.msgId);
				paramObj.put("type","withdrawMsg");
				// Extra markers, including the original content, are added only when isLeftShow
				// returns false and the stored type is 2.
				if(!msg.isLeftShow() && msg.msgType == 2){
					paramObj.put("sysType","withdrawMsg");
					paramObj.put("withdrawMsg","replace");
					paramObj.put("originContent",msg.content);
				}
				message.paramJson = paramObj.toString();
				message.fromUserId = msg.fromUserId;
			}else if(msg != null){
				message.paramJson = msg.paramJson;
				message.fromUserId = msg.fromUserId;
			}
			// sendTime is left out so the row keeps its place in time order. Every other column is
			// overwritten from message, and syncFlag is set to 1.
			ContentValues cv = getContentValues(groupId, message,true,true);
			db.update("MsgCacheItem", cv, "msgId=?", new String[]{message.msgId});
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.endTransaction();
		}
	}

	public static void updateGifAndGif(String paramJson,int status,int msgId){
		// Runs on the StoreManager database rather than the group's database, with msgId bound as
		// an int.
		StoreManager.getDatabase().execSQL("UPDATE MsgCacheItem SET status=?,paramJson=? WHERE msgId=?", new Object[]{status,paramJson,msgId});
	}
	
	public static void updateImageMsgParam(final String groupId, String msgId, String paramJson){
		// Changes only paramJson, matching by msgId; groupId just selects the database.
		MelvenixDbManager.getDatabase(groupId,true).execSQL("UPDATE MsgCacheItem SET paramJson=? WHERE msgId=?",new Object[]{paramJson,msgId});
	}
}

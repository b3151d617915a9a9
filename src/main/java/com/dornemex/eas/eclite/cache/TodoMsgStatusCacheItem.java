package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.util.MessageTextHelper;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.TodoStatus;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TodoMsgStatusCacheItem extends StoreRecord {

    private static final long serialVersionUID = 1L;
    public static final TodoMsgStatusCacheItem DUMY = new TodoMsgStatusCacheItem();
    private static String mGroupId = null;

    /**
     * Reads columns by name, so extra result columns such as a count are ignored. A null sendTime
     * becomes "" so that callers can compare it safely. Example: a row with sourceMsgId "s1"
     * yields a status with msgId "s1" and msgFrom "pubacc"; a row with a blank sourceMsgId falls
     * back to the row's msgId with msgFrom "other".
     */
    private static Message2 cursor2Msg(Cursor c) {
        Message2 msg = new Message2();
        msg.msgId = c.getString(c.getColumnIndex("msgId"));
        msg.fromUserId = c.getString(c.getColumnIndex("fromUserId"));
        msg.nickname = c.getString(c.getColumnIndex("nickname"));
        msg.sendTime = c.getString(c.getColumnIndex("sendTime"));
        if (msg.sendTime == null) {
            msg.sendTime = "";
        }
        msg.content = c.getString(c.getColumnIndex("content"));
        msg.msgLen = c.getInt(c.getColumnIndex("msgLen"));
        msg.msgType = c.getInt(c.getColumnIndex("msgType"));
        msg.status = c.getInt(c.getColumnIndex("status"));
        msg.direction = c.getInt(c.getColumnIndex("direction"));
        msg.isGif = c.getInt(c.getColumnIndex("isGif"));
        msg.paramJson = c.getString(c.getColumnIndex("paramJson"));
        msg.bgType = c.getString(c.getColumnIndex("bgType"));
        msg.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
        msg.notifyType = c.getInt(c.getColumnIndex("notifyType"));
        msg.notifyStatus = c.getInt(c.getColumnIndex("notifyStatus"));
        msg.important = (c.getInt(c.getColumnIndex("important")) == 1);
        msg.unReadUserCount = c.getInt(c.getColumnIndex("unReadUserCount"));
        msg.sourceMsgId = c.getString(c.getColumnIndex("sourceMsgId"));

        TodoStatus status = new TodoStatus();
        if (!StringUtils2.isBlank(msg.sourceMsgId)) {
            status.msgId = msg.sourceMsgId;
            status.msgFrom = "pubacc";
        } else {
            status.msgId = msg.msgId;
            status.msgFrom = "other";
        }
        status.readStatus = c.getInt(c.getColumnIndex("readStatus"));
        status.todoStatus = c.getInt(c.getColumnIndex("todoStatus"));
        msg.mTodoStatusItem = status;

        return msg;
    }

    /**
     * startId is passed as the query's LIMIT argument rather than as a row id, so the default
     * "100" caps the result at 100 rows. direction is concatenated straight into ORDER BY and must
     * be "asc" or "desc". Rows with msgType 9 are excluded, and an empty groupId returns an empty
     * list without touching the database.
     */
    public static List<Message2> loadMsgFromCache(String groupId, String startId, String direction) {
        if (TextUtils.isEmpty(direction)) {
            direction = "desc";
        }
        if (StringUtils2.isEmpty(startId)) {
            startId = "100";
        }

        List<Message2> msgList = new LinkedList<Message2>();
        if (StringUtils2.isEmpty(groupId)) {
            return msgList;
        }

        Cursor cursor = null;
        try {
            cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null, "msgId is not null and groupId=? and msgType <> ?", new String[]{groupId, String.valueOf(9)}, null, null, "sendTime " + direction + ",direction asc", startId);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message2 msg = cursor2Msg(cursor);
                msgList.add(msg);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Builds one placeholder per key. Example: groupId "g" with keys {a, b} gives "groupId=? and
     * title in (?,?)" with args [g, a, b]. A null keySet throws inside the try, so the exception
     * is logged and an empty list is returned. Unread rows (lower readStatus) sort first.
     */
    public static List<Message2> loadMsgByTitle(String groupId, Set<String> keySet) {
        List<Message2> msgList = new LinkedList<Message2>();
        if (StringUtils2.isEmpty(groupId)) {
            return msgList;
        }

        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            String[] args = new String[keySet.size() + 1];
            args[0] = groupId;
            int index = 1;
            boolean isFirst = true;
            for (String key : keySet) {
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append("?");
                args[index++] = String.valueOf(key);
                isFirst = false;
            }
            cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null,
                    "groupId=? and title in (" + sb.toString() + ")",
                    args, null, null, "readStatus asc,sendTime desc,direction asc", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message2 msg = cursor2Msg(cursor);
                msgList.add(msg);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Because msgId is the primary key, replace deletes any existing row with the same msgId and
     * inserts a fresh one. Columns not put here (title, appid, value and the like) therefore fall
     * back to null or their defaults. When groupId is null the stored groupId also ends up null.
     * msg.mTodoStatusItem must already be non-null unless the lookup finds a stored status,
     * because its fields are read unconditionally.
     */
    public static void insertOrUpdate(String groupId, Message2 msg, boolean isQueryStatus) {
        ContentValues cv = new ContentValues();
        cv.put("msgId", msg.msgId);
        if (groupId != null) {
            mGroupId = groupId;
            cv.put("groupId", groupId);
        }
        cv.put("fromUserId", msg.fromUserId);
        cv.put("nickname", StringUtils2.nullToEmpty(msg.nickname));
        cv.put("sendTime", msg.sendTime);
        cv.put("msgLen", msg.msgLen);
        cv.put("isGif", msg.isGif);
        cv.put("msgType", msg.msgType);
        cv.put("status", msg.status);
        cv.put("content", msg.content);
        cv.put("direction", msg.direction);
        cv.put("paramJson", msg.paramJson);
        cv.put("bgType", msg.bgType);
        cv.put("notifyDesc", msg.notifyDesc);
        cv.put("notifyType", msg.notifyType);
        cv.put("notifyStatus", msg.notifyStatus);
        cv.put("important", msg.important ? 1 : 0);
        cv.put("unReadUserCount", msg.unReadUserCount);
        cv.put("sourceMsgId", msg.sourceMsgId);
        // Prefers the status already in the table over the one carried by msg, so an incoming copy
        // of a message does not overwrite a locally changed read or to-do state.
        if (isQueryStatus) {
            TodoStatus status = loadMsgTodoItem(msg);
            if (status != null) {
                msg.mTodoStatusItem = status;
            }
        }
        cv.put("readStatus", msg.mTodoStatusItem.readStatus);
        cv.put("todoStatus", msg.mTodoStatusItem.todoStatus);
        StoreManager.getInstance().getWritableDb().replace("TodoMsgStatusCacheItem", null, cv);
        withdrawMsg(msg);
    }

    /**
     * Looks up the stored message the status belongs to. If none exists, a bare row is created
     * holding only the id and the status, with no groupId. If one exists, its groupId is queried
     * first so that the full-row replace keeps it.
     */
    public static void insertOrUpdate(TodoStatus status) {
        Message2 msg = loadMsgByMsgId(status);
        if (msg == null) {
            msg = new Message2();
            if ("pubacc".equals(status.msgFrom)) {
                msg.sourceMsgId = status.msgId;
            } else {
                // msg is freshly constructed here, so the id stored is whatever getMessageText
                // returns for an empty message, or status.msgId when that text is empty.
                String msgString = MessageTextHelper.getMessageText(msg);
                msg.msgId = TextUtils.isEmpty(msgString) ? status.msgId : msgString;
            }
            msg.mTodoStatusItem = status;
            insertOrUpdate(null, msg, false);
        } else {
            msg.mTodoStatusItem = status;
            insertOrUpdate(queryGroupIdByMsgId(msg.msgId), msg, false);
        }
    }

    /**
     * Returns the groupId of the first row with this msgId, or null when the id is null or no row
     * matches.
     */
    private static String queryGroupIdByMsgId(String msgId) {
        String groupId = null;
        if (msgId == null) {
            return null;
        }
        Cursor c = StoreManager.getInstance().getReadableDb().rawQuery("SELECT groupId FROM TodoMsgStatusCacheItem where msgId=?", new String[]{msgId});
        if (c != null) {
            if (c.moveToFirst()) {
                groupId = c.getString(0);
            }
            c.close();
        }
        return groupId;
    }

    public static void updateTodoState(String sourceMsgId, TodoStatus itemTodoStatus) {
        Object[] value = new Object[]{itemTodoStatus.todoStatus, itemTodoStatus.readStatus, sourceMsgId};
        StoreManager.getDatabase().execSQL("UPDATE TodoMsgStatusCacheItem SET todoStatus=?, readStatus=? WHERE msgId=?", value);
    }

    /**
     * sendTime is stored as VARCHAR, so "latest" means the greatest string value. The first row of
     * the descending order is returned, or null when the group has no non-type-9 rows.
     */
    public static Message2 queryLastestMsgItemByGroupId(String groupId) {
        Cursor c = StoreManager.getInstance().getReadableDb().rawQuery("SELECT * FROM TodoMsgStatusCacheItem where groupId=? and msgType <> ? order by sendTime desc,direction asc", new String[]{groupId, String.valueOf(9)});
        Message2 msg = null;
        if (c != null) {
            if (c.moveToFirst()) {
                msg = cursor2Msg(c);
            }
            c.close();
        }
        return msg;
    }

    /**
     * Unlike loadMsgFromCache, type 9 is filtered in Java after reading every row of the group,
     * and there is no row limit. Returns null only if the cursor itself is null.
     */
    public static List<Message2> queryAllMsgFromTodoMsg(String groupId) {
        List<Message2> msgList = null;
        Cursor c = StoreManager.getInstance().getReadableDb().rawQuery("SELECT * FROM TodoMsgStatusCacheItem where groupId=?", new String[]{groupId});
        if (c != null) {
            msgList = new LinkedList<Message2>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Message2 msg = cursor2Msg(c);
                if (msg.msgType != 9) {
                    msgList.add(msg);
                }
                c.moveToNext();
            }
            c.close();
        }

        return msgList;
    }

    public static List<Message2> loadPubaccMsgs() {
        List<Message2> msgList = new LinkedList<Message2>();
        Cursor cursor = null;
        try {
            // Rows with a non-empty appid are grouped by title, giving one message per distinct
            // title. Within each group SQLite chooses which row supplies the columns.
            cursor = StoreManager.getInstance().getWritableDb().rawQuery("select * ,count(distinct title)from TodoMsgStatusCacheItem WHERE appid is NOT NULL and appid <> '' group by title", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message2 msg = cursor2Msg(cursor);
                msgList.add(msg);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Dispatches on msgFrom: "pubacc" statuses are matched against sourceMsgId, all others through
     * the value-column search.
     */
    public static Message2 loadMsgByMsgId(TodoStatus item) {
        return "pubacc".equals(item.msgFrom) ? loadMsgBySourceId(item.msgId) : loadMsgByMsgId(item.msgId);
    }

    public static void delete(Message2 msg) {
        StoreManager.getInstance().getWritableDb().delete("TodoMsgStatusCacheItem", "msgId=?", new String[]{msg.msgId});
    }

    public static List<Message2> loadTodoAtMsgs() {
        List<Message2> msgList = new LinkedList<Message2>();
        Cursor cursor = null;
        try {
            // Type 6 rows whose sourceMsgId is NULL, '' or the text 'null'.
            cursor = StoreManager.getInstance().getWritableDb().rawQuery("select * from TodoMsgStatusCacheItem WHERE msgType=6 AND (sourceMsgId is NULL or sourceMsgId='' or sourceMsgId='null')", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message2 msg = cursor2Msg(cursor);
                msgList.add(msg);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Matches msgId as a substring of the value column, not against msgId, and returns only the
     * first hit. Example: "12" also matches a value of "a12b".
     */
    public static Message2 loadMsgByMsgId(String msgId) {
        Message2 msg = null;
        if (!StringUtils2.isEmpty(msgId)) {
            Cursor cursor = null;
            try {
                cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null,
                        "value like ?",
                        new String[]{"%" + msgId + "%"}, null, null, null);
                if (cursor.moveToFirst()) {
                    msg = cursor2Msg(cursor);
                }
            } catch (Exception e) {
                Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return msg;
    }

    public static TodoStatus loadMsgTodoItem(Message2 msg) {
        TodoStatus status = null;
        // The outer check uses isEmpty but the branch below uses isBlank, so a whitespace-only
        // sourceMsgId passes the check yet takes the msgId branch.
        if (!StringUtils2.isEmpty(msg.msgId) || !StringUtils2.isEmpty(msg.sourceMsgId)) {
            Cursor cursor = null;
            try {
                if (!StringUtils2.isBlank(msg.sourceMsgId)) {
                    cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null, "sourceMsgId=?",
                            new String[]{msg.sourceMsgId}, null, null, null);
                } else {
                    // The msgId column is looked up by the text getMessageText derives from msg,
                    // not by msg.msgId directly.
                    String msgString = MessageTextHelper.getMessageText(msg);
                    cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null, "msgId=?",
                            new String[]{msgString}, null, null, null);
                }
                if (cursor.moveToFirst()) {
                    status = cursor2MsgTodo(cursor, msg);

                }
            } catch (Exception e) {
                Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return status;
    }

    /**
     * Rebuilds the status id with the same priority as cursor2Msg: a non-blank sourceMsgId marks
     * the status "pubacc". Otherwise the id comes from msg's message text, then from the row's
     * msgId when that text is null, and msgFrom is left unset.
     */
    private static TodoStatus cursor2MsgTodo(Cursor cursor, Message2 msg) {
        TodoStatus status = new TodoStatus();
        status.msgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));
        if (StringUtils2.isBlank(status.msgId)) {
            String messageText = MessageTextHelper.getMessageText(msg);
            status.msgId = messageText;
            if (messageText == null) {
                status.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
            }
        } else {
            status.msgFrom = "pubacc";
        }

        status.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
        status.todoStatus = cursor.getInt(cursor.getColumnIndex("todoStatus"));
        return status;
    }

    @Override
    public String getCreateSQL() {
        String sql = "CREATE TABLE "
                + "TodoMsgStatusCacheItem"
                + " (msgId VARCHAR PRIMARY KEY,"
                + "groupId VARCHAR ,"
                + "fromUserId VARCHAR ,"
                + "nickname VARCHAR ,"
                + "sendTime VARCHAR, "
                + "content VARCHAR, "
                + "msgLen INTEGER NOT NULL DEFAULT 0, "
                + "msgType INTEGER NOT NULL DEFAULT 0,"
                + "status INTEGER NOT NULL DEFAULT 0,"
                + "direction INTEGER NOT NULL DEFAULT 0,"
                + "isGif INTEGER NOT NULL DEFAULT 0,"
                + "paramJson VARCHAR,"
                + "bgType VARCHAR, "
                + "notifyDesc VARCHAR, "
                + "notifyType INTEGER, "
                + "notifyStatus INTEGER NOT NULL DEFAULT 1,"
                + "important INTEGER NOT NULL DEFAULT 0,"
                + "unReadUserCount INTEGER NOT NULL DEFAULT 0,"
                + "sourceMsgId VARCHAR,"
                + "readStatus INTEGER NOT NULL DEFAULT 1, "
                + "todoStatus INTEGER NOT NULL  DEFAULT 1,"
                + "type VARCHAR, "
                + "name VARCHAR, "
                + "value VARCHAR, "
                + "dateTime VARCHAR, "
                + "title VARCHAR, "
                + "picUrl VARCHAR, "
                + "webpageUrl VARCHAR, "
                + "appid VARCHAR, "
                + "param VARCHAR, "
                + "todoNotify INTEGER DEFAULT 0)";
        return sql;
    }

    public static Message2 loadMsgBySourceId(String sourceId) {
        Message2 msg = null;
        if (!StringUtils2.isEmpty(sourceId)) {
            Cursor cursor = null;
            try {
                cursor = StoreManager.getInstance().getWritableDb().query("TodoMsgStatusCacheItem", null, "sourceMsgId=?",
                        new String[]{sourceId}, null, null, null);
                if (cursor.moveToFirst()) {
                    msg = cursor2Msg(cursor);
                }
            } catch (Exception e) {
                Logger.verbose("TodoMsgStatusCacheItem", e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return msg;
    }

    /**
     * Only the listed columns change, and the to-do and read states are reset to 1. A message with
     * no row is not inserted.
     */
    public static void updateWithDrawMsg(Message2 msg) {
        {//添加消息内容
            ContentValues cv = new ContentValues();
            cv.put("msgId", msg.msgId);
            cv.put("content", msg.content);
            cv.put("msgType",msg.msgType);
            cv.put("paramJson",msg.paramJson);

            cv.put("readStatus", 1);
            cv.put("todoStatus", 1);
            StoreManager.getInstance().getWritableDb().update("TodoMsgStatusCacheItem", cv, "msgId=?", new String[]{msg.msgId});
        }
    }

    public static void withdrawMsg(Message2 msg) {
        // No-op.
    }
}

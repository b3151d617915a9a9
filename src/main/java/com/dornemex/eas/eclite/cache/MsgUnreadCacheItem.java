package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.MsgCacheDao;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * Unread-user counts of sent messages, one row per msgId; a row whose count reached 0 has expired.
 */
public class MsgUnreadCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final MsgUnreadCacheItem DUMY = new MsgUnreadCacheItem();

    @Override
    public String getCreateSQL() {
        return MsgCacheDao.MsgUnreadCacheTable.TABLE.getSQL();
    }

    @Override
    public String getStoreName() {
        return MsgCacheDao.MsgUnreadCacheTable.TABLE.getTableName();
    }

    public static void insertOrUpdate(String groupId, String msgId, int unreadCount) {
        if (msgId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("groupId", groupId);
        values.put("unreadCount", unreadCount);
        SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
        if (db.update(DUMY.getStoreName(), values, "msgId=?", new String[]{msgId}) <= 0) {
            db.insert(DUMY.getStoreName(), null, values);
        }
    }

    /**
     * Number of the group's messages that some member has not read yet; -1 when the query fails.
     */
    public static int queryMsgUnreadCountByGroupId(String groupId) {
        Cursor cursor = null;
        try {
            cursor = MelvenixDbManager.getDatabase(groupId, false).rawQuery(
                    "SELECT count(*) FROM " + DUMY.getStoreName() + " WHERE groupId=? AND unreadCount>0",
                    new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * How many members have not read the message yet; 0 when no row is kept for it.
     */
    public static int queryUnreadCount(String groupId, String msgId) {
        Cursor cursor = null;
        try {
            cursor = MelvenixDbManager.getDatabase(groupId, false).rawQuery(
                    "SELECT unreadCount FROM " + DUMY.getStoreName() + " WHERE msgId=?", new String[]{msgId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return 0;
    }

    public static void resetUnReadCount(String groupId, List<String> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        for (String msgId : msgIds) {
            db.update(DUMY.getStoreName(), values, "groupId=? AND msgId=?", new String[]{groupId, msgId});
        }
    }

    /**
     * Drops the rows whose messages everybody has read.
     */
    public static void cleanExpired() {
        try {
            StoreManager.getDatabase().delete(DUMY.getStoreName(), "unreadCount<=0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

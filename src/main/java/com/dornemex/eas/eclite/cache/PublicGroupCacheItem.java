package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;

/**
 * Groups of public accounts: the columns of GroupCacheItem in a table of their own.
 */
public class PublicGroupCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " " + GroupCacheItem.GROUP_TABLE_COLUMNS;
    }

    public static void insertOrUpdate(String publicId, ChatGroup group, boolean withParticipants) {
        if (group == null) {
            return;
        }
        new GroupCacheDao(MelvenixApplication.getContext(), 3, publicId).insertOrUpdateGroup(group);
        if (withParticipants) {
            ParticipantCacheItem.updateGroupParticipantByIds(group.groupId, group.paticipantIds);
        }
    }

    public static ChatGroup loadGroup(String groupId) {
        ChatGroup group = null;
        Cursor cursor = null;
        try {
            cursor = StoreManager.getInstance().getReadableDb().rawQuery(
                    "SELECT * FROM " + DUMY.getStoreName() + " WHERE groupId=?", new String[]{groupId});
            if (cursor != null && cursor.moveToFirst()) {
                group = ChatGroup.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        if (group != null) {
            GroupCacheItem.loadPaticipant(group);
        }
        return group;
    }

    /**
     * 获得某个公共号群的lastUpdateTime, "" when there is none
     */
    public static String getUpdateLastUpdateTime(String groupId) {
        String time = "";
        Cursor cursor = null;
        try {
            cursor = StoreManager.getInstance().getReadableDb().rawQuery(
                    "SELECT lastUpdateTime FROM " + DUMY.getStoreName() + " WHERE groupId=?", new String[]{groupId});
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                time = cursor.getString(0);
            }
        } catch (Exception e) {
            time = "";
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return time;
    }

    public static void updateLastUpdateTime(String groupId, String updateTime) {
        ContentValues values = new ContentValues();
        values.put("lastUpdateTime", updateTime);
        StoreManager.getDatabase().update(DUMY.getStoreName(), values, "groupId=?", new String[]{groupId});
    }
}

/*
 * Caches per-group top-of-chat items, stored as DynamicMessage rows, in the ChatTopCacheItem
 * table. bulkInsertDB turns the messages into ContentValues and bulkInsert upserts them by groupId
 * and dynamicType, all in one transaction under DBLock. getChatBanners and getAnnouncement read
 * the first non-deleted WORKFLOW or NOTICE row for a group. queryUpdateTime returns the group's
 * highest extendUpdateTime.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.DynamicMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatTopCacheItem extends StoreRecord {

    public final static String TABLE_NAME = "ChatTopCacheItem";

    /**
     * Instance used only for the table definition in getCreateSQL; it holds no row data.
     */
    public static final ChatTopCacheItem DUMY = new ChatTopCacheItem();

    /**
     * Makes bulkInsert and queryUpdateTime wait for each other; the banner reads do not take this
     * lock.
     */
    static final Object DBLock = new Object();

    public static void bulkInsertDB(List<DynamicMessage> messages, String extendUpdateTime, String groupId) {
        if (messages != null) {
            // Every row in the batch gets the same extendUpdateTime and groupId, whatever the
            // individual message holds.
            bulkInsert(getContentValuesList(messages, extendUpdateTime, groupId));
        }
    }

    public static void bulkInsert(List<ContentValues> values) {
        if (values != null) {
            synchronized (DBLock) {
                SQLiteDatabase db = StoreManager.getDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        // Tries an update on the groupId and dynamicType pair first and inserts
                        // only when no row matched, so each pair keeps one row when it is written
                        // only through this method.
                        if (db.update(TABLE_NAME, value, "groupId = ? and dynamicType = ?", new String[] {(String)value.get("groupId"), (String)value.get("dynamicType")}) <= 0) {
                            db.insert(TABLE_NAME, null, value);
                        }
                    }
                    // Any exception skips this line and is swallowed, so endTransaction rolls back
                    // the whole batch and the caller is not told.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                }

            }
        }

    }

    public static DynamicMessage getChatBanners(String groupId) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = StoreManager.getDatabase();
            cursor = db.rawQuery(
                    "select * from ChatTopCacheItem where groupId = ? and deleted = 0 and dynamicType = 'WORKFLOW'",
                    new String[] { groupId });
            // With no ORDER BY, when several rows match, the one returned is whichever the
            // database yields first.
            if (cursor != null && cursor.moveToFirst()) {
                return getChatBanner(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return null;
    }

    public static DynamicMessage getAnnouncement(String groupId) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = StoreManager.getDatabase();
            cursor = db.rawQuery(
                    "select * from ChatTopCacheItem where groupId = ? and deleted = 0 and dynamicType = 'NOTICE'",
                    new String[] { groupId });
            if (cursor != null && cursor.moveToFirst()) {
                return getChatBanner(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return null;
    }

    private static DynamicMessage getChatBanner(Cursor cursor) {
        DynamicMessage bannerMessage = new DynamicMessage();
        bannerMessage.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
        bannerMessage.setExtendUpdateTime(cursor.getString(cursor.getColumnIndex("extendUpdateTime")));
        bannerMessage.setDynamicType(cursor.getString(cursor.getColumnIndex("dynamicType")));
        bannerMessage.setPersonId(cursor.getString(cursor.getColumnIndex("personId")));
        bannerMessage.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        // Only the value 1 maps to true; any other stored integer maps to false.
        bannerMessage.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1 ? true : false);
        bannerMessage.setSourceId(cursor.getString(cursor.getColumnIndex("sourceId")));
        bannerMessage.setParams(cursor.getString(cursor.getColumnIndex("params")));
        return bannerMessage;
    }

    /**
     * 查询群组最新的 extendUpdateTime
     */
    public static String queryUpdateTime(String groupId) {
        // Returns null for a null or empty group id, when the group has no rows, or when the query
        // fails.
        if (TextUtils.isEmpty(groupId))
            return null;
        synchronized (DBLock) {
            String updateTime = null;
            Cursor cur = null;
            try {
                // Sorts descending as text, so the first row holds the largest extendUpdateTime by
                // string order; for example, "20" sorts before "100".
                cur = StoreManager.getDatabase().rawQuery("SELECT extendUpdateTime FROM ChatTopCacheItem WHERE groupId = ? order by extendUpdateTime desc", new String[] { groupId });
                cur.moveToFirst();
                if (cur.getCount() > 0) {
                    String time = cur.getString(cur.getColumnIndex("extendUpdateTime"));
                    cur.moveToNext();
                    updateTime = time;
                }
            } catch (Exception e) {

            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
            return updateTime;
        }
    }

    public static ContentValues getContentValues(DynamicMessage message, String extendUpdateTime, String groupId) {
        // A null message gives a null entry in the list built by getContentValuesList.
        if (message == null)
            return null;
        ContentValues values = new ContentValues();
        values.put("dynamicType", message.getDynamicType());
        values.put("groupId", groupId);
        values.put("extendUpdateTime", extendUpdateTime);
        values.put("personId", message.getPersonId());
        values.put("createTime", message.getCreateTime());
        // The boolean is stored as 1 or 0 to match the INTEGER deleted column.
        values.put("deleted", message.isDeleted() ? 1 : 0);
        values.put("sourceId", message.getSourceId());
        values.put("params", message.getParams());
        return values;
    }

    public static List<ContentValues> getContentValuesList(List<DynamicMessage> cacheList, String extendUpdateTime, String groupId) {
        if (cacheList == null)
            return null;
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        for (int i = 0; i < cacheList.size(); i++) {
            list.add(getContentValues(cacheList.get(i), extendUpdateTime, groupId));
        }

        return list;
    }
    
    @Override
    public String getCreateSQL() {
        // The table has no unique constraint on groupId and dynamicType; bulkInsert's
        // update-then-insert is what keeps one row per pair. deleted defaults to 0, so rows are
        // visible to the banner queries unless marked deleted.
        return "CREATE TABLE " + TABLE_NAME + " (" + //
                "id INTEGER PRIMARY KEY AUTOINCREMENT " + //
                ", dynamicType VARCHAR " + //
                ", groupId VARCHAR " + //
                ",extendUpdateTime VARCHAR" + //
                ",personId VARCHAR " + //
                ",createTime VARCHAR " + //
                ",deleted INTEGER NOT NULL  DEFAULT 0 " + //
                ",sourceId VARCHAR" + //
                ",params VARCHAR" + //
                ")";
    }


}

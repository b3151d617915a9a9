/*
 * Stores force-top pubs in the ForceTopPubCache table and keeps the group cache's stickFlag column
 * in step with them. replaceAll swaps in a new list. It clears stickFlag 9 from every group,
 * empties the table, inserts each pub, and sets stickFlag 9 on each pub's group. It then posts
 * ForceTopUpdateEvent to the main thread. getValidPubs reads the table back and drops expired rows
 * as it goes: each expired row is deleted, and its group's stickFlag is reset to 0. When a pub has
 * no group id, the group is looked up in the participant cache by the pub id.
 */
package com.galvonex.im.forcetop;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.ParticipantCacheDao;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.im.group.event.ForceTopUpdateEvent;
import com.galvonex.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ForceTopPubDao {

    private static ForceTopPubDao instance;

    private ForceTopPubDao() {
    }

    /**
     * The single instance is created lazily, and the class lock is taken only while it is still
     * null.
     */
    public static ForceTopPubDao getInstance() {
        if (instance == null) {
            synchronized (ForceTopPubDao.class) {
                if (instance == null) {
                    instance = new ForceTopPubDao();
                }
            }
        }
        return instance;
    }

    private ContentValues toContentValues(ForceTopPub forceTopPub) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ForceTopPubTable.PUB_ID, forceTopPub.pubId);
        contentValues.put(ForceTopPubTable.EXPIRE_TIME, forceTopPub.expireTime);
        contentValues.put(ForceTopPubTable.GROUP_ID, forceTopPub.groupId);
        return contentValues;
    }

    /**
     * Reads the row the cursor currently points at, looking up each column by its name in
     * ForceTopPubTable.
     */
    private static ForceTopPub fromCursor(Cursor cursor) {
        ForceTopPub forceTopPub = new ForceTopPub();
        forceTopPub.pubId = cursor.getString(cursor.getColumnIndex(ForceTopPubTable.PUB_ID));
        forceTopPub.expireTime = cursor.getString(cursor.getColumnIndex(ForceTopPubTable.EXPIRE_TIME));
        forceTopPub.groupId = cursor.getString(cursor.getColumnIndex(ForceTopPubTable.GROUP_ID));
        return forceTopPub;
    }

    /**
     * Sends a one-element list to the participant cache and takes the first group id it returns.
     * The result is null for an empty pub id or when nothing matches.
     */
    private String getGroupIdByPubId(String pubId) {
        if (!TextUtils.isEmpty(pubId)) {
            List<String> pubIds = new ArrayList<>();
            pubIds.add(pubId);
            List<String> groupIds = ParticipantCacheDao.queryGroupIdsByPersonIds(pubIds);
            if (groupIds != null && groupIds.size() > 0) {
                return groupIds.get(0);
            }
        }
        return null;
    }

    /**
     * Returns null when the table is empty or the query gives no cursor; otherwise it returns only
     * the rows kept. An empty expireTime means the pub never expires. An expiry equal to the
     * current time is still kept. A non-numeric expireTime throws out of the method, and the
     * finally block still closes the cursor.
     */
    public List<ForceTopPub> getValidPubs() {
        SQLiteDatabase db = StoreManager.getDatabase();
        List<ForceTopPub> pubs = null;
        Cursor cursor = null;
        try {
            cursor = db.query(ForceTopPubTable.STORE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                pubs = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    ForceTopPub pub = fromCursor(cursor);
                    if (TextUtils.isEmpty(pub.expireTime) || DateFormatUtils.getCurrentTime() <= Long.parseLong(pub.expireTime)) {
                        pubs.add(pub);
                    } else {
                        //过期的 更新本地消息表
                        db.delete(ForceTopPubTable.STORE_NAME, "pubId = ? ", new String[]{pub.pubId});
                        // A missing group id is looked up here so that the expired pub's group can
                        // still be unpinned below.
                        if (TextUtils.isEmpty(pub.groupId)) {
                            pub.groupId = getGroupIdByPubId(pub.pubId);
                            db.update(ForceTopPubTable.STORE_NAME, toContentValues(pub),
                                    "pubId = ? ", new String[]{pub.pubId});
                        }
                        // stickFlag 0 takes the group out of the force-top state.
                        if (!TextUtils.isEmpty(pub.groupId)) {
                            GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("stickFlag", 0);
                            groupCacheDao.updateAll(contentValues, "groupId = ?", new String[]{pub.groupId});
                        }
                    }
                    // The loop runs getCount times and moves forward one row each time, so it
                    // visits every row exactly once.
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pubs;
    }

    /**
     * A null list changes nothing, and null entries are skipped. Any exception is caught and
     * printed. In that case the event at the end is not posted.
     */
    public void replaceAll(List<ForceTopPub> pubs) {
        if (pubs != null) {
            SQLiteDatabase db = StoreManager.getDatabase();
            try {
                // 把原有的置顶公共号从该表删除并取消消息表里面的该刷掉的置顶状态
                GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("stickFlag", 0);
                // Unpins every group that carries the force-top value 9 first, so groups missing
                // from the new list lose their force-top state.
                groupCacheDao.updateAll(contentValues, "stickFlag = ?", new String[]{String.valueOf(9)});
                db.delete(ForceTopPubTable.STORE_NAME, null, null);
                for (ForceTopPub pub : pubs) {
                    if (pub != null) {
                        if (TextUtils.isEmpty(pub.groupId)) {
                            // The looked-up group id is saved back into the pub, so the inserted
                            // row carries it.
                            pub.groupId = getGroupIdByPubId(pub.pubId);
                        }
                        if (!TextUtils.isEmpty(pub.groupId)) {
                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("stickFlag", 9);
                            groupCacheDao.updateAll(contentValues1, "groupId = ?", new String[]{pub.groupId});
                        }
                        db.insert(ForceTopPubTable.STORE_NAME, null, toContentValues(pub));
                    }
                }
                BusProvider.getBus().postToMainThread((new ForceTopUpdateEvent()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

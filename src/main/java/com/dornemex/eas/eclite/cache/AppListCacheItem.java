/*
 * Stores GroupAppInfo entries in the AppListCacheItem table and reads them back, and every static
 * method holds the shared DBLock monitor around its database access. Writes turn each GroupAppInfo
 * into ContentValues through getContentValues, and reads turn each cursor row back into a
 * GroupAppInfo through getChatAppBean. Both mappings must use the same column names as
 * getCreateSQL. Batches from bulkInsertDB run in a single transaction and can update existing rows
 * that share a groupAppFID. Lookups fetch rows by a list of IDs, check whether any row exists, or
 * filter by group type and range.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.GroupAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListCacheItem extends StoreRecord {
    public static final AppListCacheItem DUMY = new AppListCacheItem();
    public static final String TABLE_NAME = "AppListCacheItem";

    /**
     * One monitor shared by all static methods here, so this class's reads, writes and
     * transactions on the table do not interleave.
     */
    static final Object DBLock = new Object();
    private static final long serialVersionUID = 1;

    public AppListCacheItem() {
    }

    /**
     * With replace true, each row first updates the rows whose groupAppFID matches it, and it is
     * inserted only when that update touched none. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch and the caller sees no error.
     */
    public static void bulkInsert(List<ContentValues> rows, boolean replace) {
        synchronized (DBLock) {
            SQLiteDatabase database = StoreManager.getDatabase();
            try {
                database.beginTransaction();
                for (ContentValues row : rows) {
                    if (!replace) {
                        database.insert(TABLE_NAME, null, row);
                    } else if (database.update(TABLE_NAME, row, "groupAppFID = ?", new String[]{(String) row.get("groupAppFID")}) <= 0) {
                        database.insert(TABLE_NAME, null, row);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Defaults to replace mode, so syncing the same IDs again updates their rows instead of adding
     * new ones.
     */
    public static void bulkInsertDB(List<GroupAppInfo> rows) {
        bulkInsertDB(rows, true);
    }

    public static void bulkInsertDB(List<GroupAppInfo> rows, boolean replace) {
        // A null list is ignored, and getContentValuesList drops any null entries inside it.
        if (rows != null) {
            bulkInsert(getContentValuesList(rows), replace);
        }
    }

    public static int deleteAll() {
        int delete;
        synchronized (DBLock) {
            delete = StoreManager.getDatabase().delete(TABLE_NAME, null, null);
        }
        return delete;
    }

    /**
     * Runs one query per ID and keeps only the first matching row, so the result follows the input
     * order and skips IDs with no row. For IDs a, b and c with no row for b, it returns the
     * entries for a and c. Returns null for a null or empty list, or if any query fails, which
     * discards the rows already read.
     */
    public static List<GroupAppInfo> getAppListByIDs(List<String> ids) {
        if (ids == null || ids.size() <= 0) {
            return null;
        }
        List<GroupAppInfo> pList;
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getDatabase();
            pList = new ArrayList();
            Cursor cursor = null;
            for (int i = 0; i < ids.size(); i++) {
                try {
                    cursor = db.query(TABLE_NAME, null, "groupAppFID = ?", new String[]{ids.get(i)}, null, null, null);
                    if (cursor == null){
                        continue;
                    }

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        pList.add(getChatAppBean(cursor));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pList = null;
                    return pList;
                } finally {
                    // Runs on every iteration, including after continue and the early return, so
                    // each cursor is passed to closeCursor before the variable is reused.
                    CursorUtils.closeCursor(cursor);
                }
            }
        }
        return pList;
    }

    /**
     * Maps the row the cursor currently points at, finding each column by name, so the caller must
     * position the cursor on a row first.
     */
    private static GroupAppInfo getChatAppBean(Cursor cursor) {
        GroupAppInfo chatAppInfo = new GroupAppInfo();
        chatAppInfo.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        chatAppInfo.setAppType(cursor.getInt(cursor.getColumnIndex("appType")));
        chatAppInfo.setAppUrl(cursor.getString(cursor.getColumnIndex("appUrl")));
        chatAppInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        chatAppInfo.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
        chatAppInfo.setGroupRange(cursor.getInt(cursor.getColumnIndex("groupRange")));
        chatAppInfo.setIsEnableDel(cursor.getInt(cursor.getColumnIndex("isEnableDel")));
        chatAppInfo.setGroupAppFID(cursor.getString(cursor.getColumnIndex("groupAppFID")));
        chatAppInfo.setIsGlobal(cursor.getInt(cursor.getColumnIndex("isGlobal")));
        chatAppInfo.setUpdateTimeStamp(cursor.getString(cursor.getColumnIndex("updateTimeStamp")));
        chatAppInfo.setRedTimeStamp(cursor.getString(cursor.getColumnIndex("redTimeStamp")));
        return chatAppInfo;
    }

    /**
     * These keys must match the columns in getCreateSQL. A null entry yields null, which
     * getContentValuesList skips.
     */
    public static ContentValues getContentValues(GroupAppInfo cAppInfo) {
        if (cAppInfo == null) {
            return null;
        }
        ContentValues vals = new ContentValues();
        vals.put("groupAppFID", cAppInfo.getGroupAppFID());
        vals.put("appName", cAppInfo.getAppName());
        vals.put("appType", Integer.valueOf(cAppInfo.getAppType()));
        vals.put("appUrl", cAppInfo.getAppUrl());
        vals.put("iconUrl", cAppInfo.getIconUrl());
        vals.put("groupType", Integer.valueOf(cAppInfo.getGroupType()));
        vals.put("groupRange", Integer.valueOf(cAppInfo.getGroupRange()));
        vals.put("isEnableDel", Boolean.valueOf(cAppInfo.getIsEnableDel()));
        vals.put("isGlobal", Integer.valueOf(cAppInfo.getIsGlobal()));
        vals.put("updateTimeStamp", cAppInfo.getUpdateTimeStamp());
        vals.put("redTimeStamp", cAppInfo.getRedTimeStamp());
        return vals;
    }

    public static List<ContentValues> getContentValuesList(List<GroupAppInfo> rows) {
        if (rows == null) {
            return null;
        }
        List<ContentValues> vlist = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            ContentValues vals = getContentValues(rows.get(i));
            if (vals != null) {
                vlist.add(vals);
            }
        }
        return vlist;
    }

    /**
     * True when the table has at least one row. A failed query reports false instead of throwing.
     */
    public static boolean hasAppConfig() {
        synchronized (DBLock) {
            Cursor cursor = null;
            try {
                cursor = StoreManager.getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public String getCreateSQL() {
        // groupAppFID has no unique constraint, so only the update-then-insert path in bulkInsert
        // keeps one row per ID. Plain inserts can add a second row for the same ID, and
        // getAppListByIDs returns only the first of them.
        return "CREATE TABLE AppListCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , groupAppFID VARCHAR , appName VARCHAR , appType INTEGER ,appUrl  VARCHAR ,iconUrl  VARCHAR ,groupType INTEGER ,groupRange INTEGER ,isEnableDel INTEGER ,isGlobal INTEGER ,updateTimeStamp VARCHAR ,redTimeStamp VARCHAR)";
    }

    /**
     * Adds one row without looking for an existing groupAppFID, and does nothing for null.
     */
    public static void insert(GroupAppInfo insertMsg) {
        if (insertMsg != null) {
            ContentValues v = getContentValues(insertMsg);
            synchronized (DBLock) {
                StoreManager.getInstance().getWritableDb().insert(TABLE_NAME, "", v);
            }
        }
    }

    /**
     * Matches rows with isGlobal 1 whose groupType equals the argument or 3 and whose groupRange
     * equals the argument or 3. For type 1 and range 2 it returns global rows with type 1 or 3 and
     * range 2 or 3. Returns null when nothing matches or the query fails.
     */
    public static List<GroupAppInfo> queryAppList(String groupType, String groupRange) {
        synchronized (DBLock) {
            Cursor cursor = null;
            try {
                cursor = StoreManager.getDatabase().query(TABLE_NAME, null, " (groupType = ? or groupType = 3) and (groupRange = ? or groupRange = 3) and  isGlobal = 1", new String[]{groupType, groupRange}, null, null, null);
                List<GroupAppInfo> list = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        list = new ArrayList(count);
                        // Reads the current row before advancing, so the first row, already
                        // positioned by moveToFirst, is included.
                        for (int i = 0; i < count; i++) {
                            GroupAppInfo appInfo = getChatAppBean(cursor);
                            cursor.moveToNext();
                            list.add(appInfo);
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}

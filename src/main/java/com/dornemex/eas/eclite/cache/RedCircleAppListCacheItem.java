/*
 * Caches, per group app, its groupAppFID and redTimeStamp, and reads them back as GroupAppInfo
 * objects. getContentValues and getContentValuesList turn apps into rows; bulkInsert,
 * bulkInsertByQuery, updateRedTimeStamp and insertOrUpdate write them, and getRedAppListByIDs
 * looks rows up by FID. syncDataFromAppList picks the write path: a plain bulk insert when the
 * table is empty, otherwise an insert of only the FIDs not yet stored. Every method that touches
 * the database holds the shared DBLock while it runs.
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

public class RedCircleAppListCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final RedCircleAppListCacheItem DUMY = new RedCircleAppListCacheItem();

    /**
     * Held by each database call in this class, so reads and writes from different threads run one
     * at a time. syncDataFromAppList takes it twice, once in hasData and once for the write, and
     * does not hold it across both.
     */
    static final Object DBLock = new Object();

    public static final String TABLE_NAME = "RedCircleAppListCacheItem";

    @Override
    public String getCreateSQL() {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // Only id is unique; the schema allows two rows with the same groupAppFID, so duplicates
        // are avoided only by the query-before-insert and update-before-insert paths.
        createTableSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT , ");
        createTableSql.append("groupAppFID VARCHAR , ");
        createTableSql.append("redTimeStamp VARCHAR)");
        return createTableSql.toString();
    }

    public static void bulkInsertDB(List<GroupAppInfo> chatappbeanList) {
        if (chatappbeanList != null) {
            bulkInsert(getContentValuesList(chatappbeanList));
        }
    }

    public static void bulkInsert(List<ContentValues> values) {
        synchronized (DBLock) {
            SQLiteDatabase db = StoreManager.getDatabase();
            try {
                db.beginTransaction();
                for (ContentValues content : values) {

                    // Inserts every row without checking for an existing FID; all rows commit
                    // together or, if one call throws, none do.
                    db.insert(RedCircleAppListCacheItem.TABLE_NAME, null, content);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void bulkInsertByQuery(List<ContentValues> values) {
        synchronized (DBLock) {
            Cursor cursor = null;
            SQLiteDatabase db = StoreManager.getDatabase();
            try {
                db.beginTransaction();
                for (ContentValues content : values) {
                    // The previous cursor is closed before being reassigned; the last one is
                    // closed in finally.
                    CursorUtils.closeCursor(cursor);
                    // An FID already stored is left as is, timestamp included. For a table holding
                    // X and a list X, Y, only Y is inserted.
                    cursor = db.query(RedCircleAppListCacheItem.TABLE_NAME, null, "groupAppFID = ? ",
                            new String[]{(String) content.get("groupAppFID")}, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount()<=0) {
                            db.insert(RedCircleAppListCacheItem.TABLE_NAME, null, content);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                db.endTransaction();
                CursorUtils.closeCursor(cursor);
            }
        }
    }

    public static void syncDataFromAppList(List<GroupAppInfo> apps) {
        boolean hasDate = hasData();
        // An empty table cannot hold a matching FID, so the insert without per-row queries is
        // used.
        if (hasDate) {
            bulkInsertByQuery(getContentValuesList(apps));
        } else {
            bulkInsert(getContentValuesList(apps));
        }
    }

    public static boolean hasData() {
        boolean flag = false;
        Cursor cursor = null;
        synchronized (DBLock) {
            try {
                cursor = StoreManager.getDatabase().query(TABLE_NAME, null,
                        null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    public static void updateRedTimeStamp(GroupAppInfo app) {
        if (app != null) {
            synchronized (DBLock) {
                SQLiteDatabase db = StoreManager.getDatabase();
                ContentValues content = getContentValues(app);
                // Overwrites redTimeStamp on every row with this FID. If none exists nothing is
                // written, unlike insertOrUpdate.
                db.update(RedCircleAppListCacheItem.TABLE_NAME, content, "groupAppFID = ?",
                        new String[] {(String) content.get("groupAppFID")});
            }
        }
    }

    public static void insertOrUpdate(GroupAppInfo app) {
        if (app != null) {
            synchronized (DBLock) {
                ContentValues values = getContentValues(app);
                SQLiteDatabase sd = StoreManager.getDatabase();
                // Update first, insert when no row matched. The lock keeps other calls in this
                // class from writing between the two steps, though they are not one transaction.
                int count = sd.update(TABLE_NAME, values, "groupAppFID = ? ",
                        new String[]{(String) values.get("groupAppFID")});
                if (count == 0) {
                    sd.insert(TABLE_NAME, null, values);
                }
            }
        }
    }

    public static List<ContentValues> getContentValuesList(List<GroupAppInfo> list) {
        List<ContentValues> values = null;
        // A null list gives null rather than an empty list; null apps are skipped, so the result
        // can be shorter than the input.
        if (null == list)
            return values;
        values = new ArrayList<ContentValues>();
        for (int i = 0; i < list.size(); i++) {
            ContentValues value = getContentValues(list.get(i));
            if (null != value) {
                values.add(value);
            }
        }
        return values;
    }

    public static ContentValues getContentValues(GroupAppInfo chatappbean) {
        ContentValues values = null;
        if (chatappbean == null)
            return values;
        values = new ContentValues();
        values.put("groupAppFID", chatappbean.getGroupAppFID());
        values.put("redTimeStamp", chatappbean.getRedTimeStamp());
        return values;
    }

    /**
     * ids must be non-null. For three ids the clause becomes groupAppFID in (?,?,?), with each id
     * bound to its own placeholder.
     */
    public static List<GroupAppInfo> getRedAppListByIDs(List<String> ids) {
        List<GroupAppInfo> resultList = null;
        Cursor cursor = null;
        synchronized (DBLock) {
            SQLiteDatabase sd = StoreManager.getDatabase();
            resultList = new ArrayList<GroupAppInfo>();
            // one bound placeholder per id
            String s = "groupAppFID in (";
            String[] args = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                s += "?";
                // String.valueOf turns a null id into the text null.
                args[i] = String.valueOf(ids.get(i));
                if (i != ids.size() - 1) {
                    s += ",";
                }
            }
            s += ")";
            try {
                cursor = sd.query(TABLE_NAME, null, s, args, null, null, null);
                cursor.moveToFirst();

                int records = cursor.getCount();
                // Rows come back in the database's order, not the order of ids, and one
                // GroupAppInfo is built per row.
                for (int i = 0; i < records; i++) {
                    GroupAppInfo chatappbean = getChatAppBean(cursor);
                    resultList.add(chatappbean);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // Any query or read failure gives null instead of a partial list; finally still
                // closes the cursor.
                return null;
            } finally {
                CursorUtils.closeCursor(cursor);
            }

        }
        return resultList;
    }

    private static GroupAppInfo getChatAppBean(Cursor cursor) {
        GroupAppInfo app = new GroupAppInfo();

        // Only groupAppFID and redTimeStamp are read; the id column is not copied into the bean.
        app.setGroupAppFID(cursor.getString(cursor.getColumnIndex("groupAppFID")));
        app.setRedTimeStamp(cursor.getString(cursor.getColumnIndex("redTimeStamp")));
        return app;
    }
}

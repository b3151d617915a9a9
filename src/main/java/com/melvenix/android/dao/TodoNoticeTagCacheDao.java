package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.TodoAppTag;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeTagCacheDao extends BaseCacheDao {
    /**
     * Lock local to this class, separate from MelvenixDbManager.DBLock used by the other DAOs.
     */
    private static final Object DBLock = new Object();

    protected TodoNoticeTagCacheDao() {
        super(null);
    }

    /**
     * Only appid, appname and appsequence are written.
     */
    private ContentValues toContentValues(TodoAppTag todo) {
        ContentValues values = new ContentValues();
        values.put("appid", todo.appId);
        values.put("appname", todo.appName);
        values.put("appsequence", todo.appSequence);
        return values;
    }

    /**
     * Builds the row values but returns 0 without writing anything.
     */
    public int updateItem(TodoAppTag todo) {
        ContentValues values = toContentValues(todo);
        return 0;
    }

    @Override
    public void bulkInsert(List cachedItems) {
        // The lock is held across the whole batch, from the cast to the final insert.
        synchronized (DBLock) {

            List<TodoAppTag> items = (List<TodoAppTag>) cachedItems;

            List<ContentValues> insertValueList = new ArrayList<ContentValues>();
            for (TodoAppTag item : items) {
                ContentValues values = toContentValues(item);
                // Always true, because updateItem returns 0; each item is inserted, so repeated
                // appids give repeated rows.
                if (updateItem(item) == 0) {//no row updated, need insert

                    insertValueList.add(values);
                }
            }
            bulkInsert(insertValueList.toArray(new ContentValues[insertValueList.size()]));
        }

    }

    /**
     * Returns 0 without deleting, and delelteItem forwards here.
     */
    public int deleteItem(TodoAppTag todo) {
        return 0;
    }

    public TodoAppTag findByAppId(String id) {
        synchronized (DBLock) {
            TodoAppTag todo = null;
            // A null id returns null before any query runs.
            if (id == null) {
                return null;
            }
            Cursor cursor = query(null, "appid=?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                todo = TodoAppTag.fromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            return todo;
        }
    }

    @Override
    public int delelteItem(Object t) {
        return deleteItem((TodoAppTag) t);
    }

    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            // Passes no selection and no arguments, so this call applies no row filter.
            return delete(null, null);
        }
    }

    @Override
    public int deleteMore(int i) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.TODO_NOTICE_TAG_URI;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Worked example: with appsequence values 2, 2 and 5, both rows with 2 load; no sort order
        // is given.
        return new CursorLoader(getContext(),
                getContentUri(),
                null,
                "appsequence in (select min(appsequence) from TodoNoticeTagCacheItem )",
                null,
                null);
    }

    @Override
    public Object query(String key) {
        return findByAppId(key);
    }

    @Override
    public int update(Object t) {
        return updateItem((TodoAppTag) t);
    }

    /**
     * Column order here matches the three values that toContentValues writes.
     */
    public static final class TodoNoticeTagCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("TodoNoticeTagCacheItem")
                .addColumn("appid", ColumnType.TEXT)
                .addColumn("appname", ColumnType.TEXT)
                .addColumn("appsequence", ColumnType.INTEGER);
    }

}

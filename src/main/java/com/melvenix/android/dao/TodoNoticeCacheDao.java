package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeCacheDao extends BaseCacheDao {
    /**
     * Not assigned in this class, so it stays 0 unless a subclass or caller sets it; every filter
     * compares it with the deal column.
     */
    protected int showType;

    protected TodoNoticeCacheDao() {
        super(null);
    }

    private ContentValues toContentValues(TodoNotice todo) {
        ContentValues values = new ContentValues();
        values.put("content", todo.content);
        values.put("todosourceid", todo.todosourceid);
        values.put("read", todo.read);
        values.put("deal", todo.deal);
        // The notice's delete field is stored in the deletestatus column.
        values.put("deletestatus", todo.delete);
        values.put("title", todo.title);
        values.put("headimg", todo.headimg);
        values.put("appid", todo.appid);
        values.put("createdate", todo.createdate);
        values.put("url", todo.url);
        values.put("category", mCategory);
        return values;
    }

    public int updateItem(TodoNotice todo) {
        ContentValues values = toContentValues(todo);

        String[] args = new String[]{mCategory, String.valueOf(showType), todo.todosourceid};
        String where = "category=? AND deal=? AND todosourceid=?";
        // Returns the number of rows changed; 0 means no row with this source id exists for this
        // category and showType.
        return super.update(values, where, args);
    }

    @Override
    public void bulkInsert(List cachedItems) {

        List<TodoNotice> items = (List<TodoNotice>) cachedItems;
        List<ContentValues> insertValueList = new ArrayList<ContentValues>();
        for (TodoNotice item : items) {
            ContentValues values = toContentValues(item);
            if (updateItem(item) == 0) {//no row updated, need insert
                insertValueList.add(values);
            }
        }
        // If every notice matched an existing row, an empty array is passed.
        bulkInsert(insertValueList.toArray(new ContentValues[insertValueList.size()]));

    }

    public int deleteItem(TodoNotice todo) {
        String where = "category=? AND deal=? AND todosourceid=?";
        String[] args = new String[]{mCategory, String.valueOf(showType), todo.todosourceid};
        // Removes every row with this source id in the current category and showType, not just
        // one.
        return super.delete(where, args);
    }

    public TodoNotice findByTodoSourceId(String id) {

        TodoNotice todo = null;
        String selection = "category=? AND deal=? AND todosourceid= ?";
        String[] selectionArgs = new String[]{mCategory, String.valueOf(showType), id};
        Cursor cursor = query(null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            todo = TodoNotice.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return todo;
    }

    @Override
    public int delelteItem(Object t) {
        return deleteItem((TodoNotice) t);
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbManager.DBLock) {
            return delete("category=? AND deal=?", new String[]{mCategory,
                    String.valueOf(showType)});
        }
    }

    @Override
    public int deleteMore(int count) {

        // A count below 1 returns 0 without touching the database.
        if (count < 1) {
            return 0;
        }
        String id = null;
        int delCount = 0;

        String sql = "select _id from TodoNoticeCacheItem where category=? AND deal=? group by todosourceid order by _id asc limit "
                + count;

        // The lock spans both the query and the delete, so the cutoff id is taken and applied
        // under one hold.
        synchronized (MelvenixDbManager.DBLock) {
            Cursor cursor = StoreManager.getDatabase().rawQuery(sql, new String[]{mCategory, String.valueOf(showType)});
            if (cursor != null) {
                // With fewer than count groups, no cutoff is taken and nothing is deleted.
                if (cursor.getCount() == count && cursor.moveToLast()) {
                    id = cursor.getString(0);
                }
                cursor.close();
            }
            if (id != null) {
                delCount = delete("category=? AND deal=? AND _id>?",
                        new String[]{mCategory, String.valueOf(showType), id});
            }
        }


        return delCount;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.TODO_NOTICE_URI;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),
                getContentUri(),
                null,
                "category=? AND deal=? AND _id in (select min(_id) from TodoNoticeCacheItem where category=? AND deal=? group by todosourceid)",
                new String[]{mCategory, String.valueOf(showType), mCategory, String.valueOf(showType)},
                "createdate desc ");

    }

    @Override
    public Object query(String key) {
        return findByTodoSourceId(key);
    }

    @Override
    public int update(Object t) {
        return updateItem((TodoNotice) t);
    }

    /**
     * sign is not written by toContentValues, so inserted rows get its default of 0; content must
     * be non-null on insert.
     */
    public static final class TodoNoticeCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("TodoNoticeCacheItem")
                .addColumn("content", ColumnType.TEXT, "NOT NULL")
                .addColumn("todosourceid", ColumnType.TEXT)
                .addColumn("read", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("deal", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("deletestatus", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("title", ColumnType.TEXT)
                .addColumn("headimg", ColumnType.TEXT)
                .addColumn("appid", ColumnType.TEXT)
                .addColumn("createdate", ColumnType.TEXT)
                .addColumn("url", ColumnType.TEXT)
                .addColumn("sign", ColumnType.INTEGER, "NOT NULL DEFAULT 0");
    }

}

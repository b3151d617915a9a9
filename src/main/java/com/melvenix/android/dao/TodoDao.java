package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;

import java.util.ArrayList;
import java.util.List;

public class TodoDao extends com.melvenix.android.dao.BaseTodoDao {

    /**
     * Its toString value is the category written to and matched against each row.
     */
    private Action category;

    public TodoDao(Context context, Action category) {
        super(context);
        this.category = category;
    }

    private ContentValues toContentValues(TodoMessage todo) {
        ContentValues values = new ContentValues();
        values.put("id", todo.getTodoId());
        values.put("network", mNetwork);
        values.put("category", category.toString());
        values.put("json", todo.toJson());
        // update_time holds the update date in epoch milliseconds, which is the value
        // getCursorLoader sorts on.
        values.put("update_time", todo.getUpdateDate().getTime());
        return values;
    }

    public void updateMessage(TodoMessage todo) {

        ContentValues values = toContentValues(todo);
        // Matches on network, category and id, so only this DAO's row is updated.
        String where = "network=? AND category=? AND id=?";
        // String.valueOf around toString yields the same text as toString for a non-null value.
        String[] args = new String[]{mNetwork, String.valueOf(category.toString()), todo.getTodoId()};
        update(values, where, args);
    }

    public void bulkInsert(List<TodoMessage> todos) {
        List<ContentValues> insertValueList = new ArrayList<ContentValues>();
        for (TodoMessage todo : todos) {
            insertValueList.add(toContentValues(todo));
        }
        bulkInsert(insertValueList.toArray(new ContentValues[insertValueList.size()]));
    }


    public TodoMessage findByTodoId(String todoId) {

        TodoMessage todo = null;
        String selection = "network=? AND category=? AND id= ?";
        String[] selectionArgs = new String[]{mNetwork, String.valueOf(category.toString()), todoId};
        // Only the first matching row is read, and the cursor is closed when it is non-null.
        Cursor cursor = query(null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            todo = TodoMessage.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return todo;

    }

    public int deleteByTodoId(String todoId) {
        // This matches on id alone, across all networks and categories.
        String where = "id=?";
        String[] args = new String[]{todoId};
        return delete(where, args);
    }

    public int deleteAll() {
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper().getWritableDatabase().delete("todo", "network=? AND category=?",
                    new String[]{mNetwork, String.valueOf(category.toString())});
        }
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.todoUri;
    }

    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),
                getContentUri(),
                null,
                "network=? AND category=?",
                new String[]{mNetwork, String.valueOf(category.toString())},
                "update_time DESC");
    }

    /**
     * Uses the same filter as deleteAll, but goes through the base class delete while holding the
     * same lock.
     */
    public int deleteByCategory() {
        synchronized (MelvenixDbManager.DBLock) {
            return delete("network=? AND category=?",
                    new String[]{mNetwork, String.valueOf(category.toString())});
        }
    }

    /**
     * update_time is declared through an explicit ColumnDef with a null second argument.
     */
    public static final class TodoTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("todo")
                .addColumn(new ColumnDef("update_time", null, ColumnType.INTEGER));
    }
}

/*
 * Reads summary data from SecretPersonCacheItem in CipherDatabase, not through a content provider,
 * and declares that table's schema. A lazily created singleton gives callers one shared instance;
 * it holds no state, and each query opens its own cursor and closes it in finally. Errors are
 * logged and turned into a default result instead of being thrown.
 */
package com.melvenix.android.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.database.CipherDatabase;
import com.galvonex.utils.Logger;

public class SecretPersonCacheDao {

    private final static String TAG = SecretPersonCacheDao.class.getSimpleName();

    private static SecretPersonCacheDao instance;

    private SecretPersonCacheDao() {
    }

    /**
     * Checks instance both before and inside the class lock, so the lock is only taken while no
     * instance exists.
     */
    public static SecretPersonCacheDao getInstance() {
        if (instance == null) {
            synchronized (SecretPersonCacheDao.class) {
                if (instance == null) {
                    instance = new SecretPersonCacheDao();
                }
            }
        }
        return instance;
    }

    /**
     * Concatenates each distinct non-empty sort letter in sortLetterSort order; rows with letters
     * A, C and C give AC. An empty string comes back when there are no rows or the query fails.
     */
    public String getSortLetters() {
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            cursor = CipherDatabase.getInstance().getSqlDatabase().rawQuery(
                    "select sortLetter from SecretPersonCacheItem  group by sortletter order by sortLetterSort asc", null);
            if (null != cursor && cursor.moveToFirst()) {
                // Loops getCount times from the first row rather than testing isAfterLast, looking
                // up the column index on every row.
                int len = cursor.getCount();
                String letter;
                for (int i = 0; i < len; i++) {
                    letter = cursor.getString(cursor.getColumnIndex("sortLetter"));
                    if (!TextUtils.isEmpty(letter)) {
                        builder.append(letter);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return builder.toString();
    }


    /**
     * Returns the row count, or 0 when the query or read fails.
     */
    public int getCount() {
        int num = 0;
        com.tencent.wcdb.Cursor cursor = null;
        try {
            cursor = CipherDatabase.getInstance().getSqlDatabase().rawQuery(
                    "SELECT count(*) AS rows FROM SecretPersonCacheItem", null);
            cursor.moveToFirst();
            // count(*) always yields exactly one row, so moveToFirst lands on it and the value is
            // read through the alias rows.
            num = cursor.getInt(cursor.getColumnIndex("rows"));
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return num;
    }

    /**
     * personId is the only column declared NOT NULL; every other column accepts null.
     */
    public static final class SecretPersonCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("SecretPersonCacheItem")
                .addColumn("personId", ColumnType.TEXT, "NOT NULL")
                .addColumn("wbUserId", ColumnType.TEXT)
                .addColumn("name", ColumnType.TEXT)
                .addColumn("pinyin", ColumnType.TEXT)
                .addColumn("defaultPhone", ColumnType.TEXT)
                .addColumn("department", ColumnType.TEXT)
                .addColumn("jobTitle", ColumnType.TEXT)
                .addColumn("updateTime", ColumnType.TEXT)
                .addColumn("photoUrl", ColumnType.TEXT)
                .addColumn("lastUseTime", ColumnType.TEXT)
                .addColumn("status", ColumnType.INTEGER)
                .addColumn("greeted", ColumnType.INTEGER)
                .addColumn("oid", ColumnType.TEXT)
                .addColumn("eid", ColumnType.TEXT)
                .addColumn("extstatus", ColumnType.INTEGER)
                .addColumn("gender", ColumnType.INTEGER)
                .addColumn("work_status", ColumnType.TEXT)
                .addColumn("sortLetter", ColumnType.TEXT)
                .addColumn("sortLetterSort", ColumnType.TEXT);

    }
}

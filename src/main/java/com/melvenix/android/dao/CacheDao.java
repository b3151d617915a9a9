/*
 * Handles the "attachments" cache table for one network and category. It can delete all of that
 * pair's rows or set the realName of one attachment by id. It also declares the table with
 * timelineId, realName, comeFrom and downloadTime columns.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.tencent.wcdb.database.SQLiteDatabase;

public class CacheDao extends BaseDao<Attachment> {

    public CacheDao(String category) {
        super(category);
    }

    /**
     * Returns the number of rows deleted, limited to this DAO's network and category.
     */
    public int deleteAll() {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            return db.delete("attachments", "network=? AND category=?", new String[]{mNetwork, mCategory});
        }
    }

    public void updateRealName(String id, String realName) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("realName", realName);

        // Scoped to this network and category; the updated-row count is not passed back to the
        // caller.
        update("attachments", contentvalues, "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, id});

    }

    public static final class AttachmentTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable(
                "attachments").addColumn("timelineId", ColumnDef.ColumnType.TEXT)
                .addColumn("realName", ColumnDef.ColumnType.TEXT)
                .addColumn("comeFrom", ColumnDef.ColumnType.TEXT)
                .addColumn("downloadTime", ColumnDef.ColumnType.TEXT);

    }

}

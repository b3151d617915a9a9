/*
 * Gives per-network access to the documents table. One method removes a row by id under the shared
 * MelvenixDbManager.DBLock, and another reads every row into Attachment objects, most recent
 * download first. DocumentsTable holds the name and schema that MelvenixDbManager uses to create,
 * upgrade and clear the table.
 */
package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.Attachment;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档查询相关
 */
public class AttachmentDao extends BaseDao<Attachment> {

    public AttachmentDao(String networkId) {
        super(networkId);
    }

    /**
     * 清除一个文件
     */
    public int deleteDocument(String documentId) {
        // Code that synchronises on the same DBLock runs one at a time with this write. The result
        // is the number of rows deleted, or 0 when no row has that id.
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper().getWritableDatabase().delete(
                    DocumentsTable.TABLE_NAME, "id=?",
                    new String[] { documentId });
        }
    }

    /**
     * 查询所有已下载的文档
     */
    public List<Attachment> queryAll() {
        // An empty result skips the loop, so the caller gets an empty list.
        List<Attachment> retList = new ArrayList<Attachment>();
        // select * from documents order by downloadTime DESC
        Cursor cursor = queryTable
                (DocumentsTable.TABLE_NAME, null, null, null, DocumentsTable.DOWNLOAD_TIME + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                retList.add(Attachment.fromDocumentCursor(cursor));
            }
        }
        cursor.close();
        return retList;
    }

    public static final class DocumentsTable implements TableColumns {

        public static final String TABLE_NAME = "documents";

        public static final String DOWNLOAD_TIME = "downloadTime";

        /**
         * downloadTime is declared TEXT, so the DESC order in queryAll compares the stored
         * strings, not numbers.
         */
        public static final TableSchema TABLE = new TableSchema(TABLE_NAME)
                .addColumn(DOWNLOAD_TIME, ColumnDef.ColumnType.TEXT);
    }
}

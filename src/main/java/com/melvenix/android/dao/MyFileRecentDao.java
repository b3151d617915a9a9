/*
 * Keeps recently used files in the myfile_recent table, scoped by the network passed in and the
 * base class's category and split by file type. listRecent reads one type's files back, and
 * saveRecent adds only files whose id is not already stored for that type.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.KdFile;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MyFileRecentDao extends BaseDao<KdFile> {

    public MyFileRecentDao(String network) {
        super(network);
    }

    /**
     * Stores the whole file as json, plus its id and type as separate columns that are used for
     * filtering and de-duplication.
     */
    private ContentValues toContentValues(KdFile file) {
        ContentValues values = new ContentValues();
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", file.toJson());
        values.put("id", file.getFileId());
        values.put("myfile_type", file.getFileType());

        return values;
    }

    public List<KdFile> listRecent(String fileType) {
        List<KdFile> files = new ArrayList<KdFile>();
        Cursor cursor = queryTable("myfile_recent", null,
                "network=? AND category=? AND myfile_type=?",
                new String[]{mNetwork, mCategory, fileType}, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                KdFile file = KdFile.fromRecentCursor(cursor);
                files.add(file);
            }
        }
        cursor.close();

        return files;
    }

    /**
     * Inserts only files whose id is absent from the stored rows of this type. Example: stored ids
     * a and b with input b and c inserts just c. The input is not de-duplicated against itself, so
     * two entries with id c both go in.
     */
    public void insertMissing(List<KdFile> files, String fileType) {
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        List<KdFile> recentFiles = listRecent(fileType);

        List<String> fileIds = new ArrayList<String>();
        for (int i = 0; i < recentFiles.size(); i++) {
            fileIds.add(recentFiles.get(i).getFileId());
        }

        for (KdFile file : files) {
            if (!fileIds.contains(file.getFileId())) {
                ContentValues contentValues = toContentValues(file);
                contentValuesList.add(contentValues);
            }
        }

        insertAll("myfile_recent",
                contentValuesList.toArray(new ContentValues[contentValuesList.size()]));
    }

    public void saveRecent(List<KdFile> files, String fileType) {
        // A null or empty list does nothing.
        if (files != null && files.size() > 0) {
            insertMissing(files, fileType);
        }
    }

    public static final class MyFileRecentTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("myfile_recent")
                .addColumn("myfile_type", ColumnDef.ColumnType.TEXT);
    }

}

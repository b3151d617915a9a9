/*
 * Stores message slices per group in the MsgSlice table, where a slice is a begin/end pair of
 * message ids and times, identified inside its group by pairKey. toContentValues turns a slice
 * into a row and assigns a missing pairKey, and fromCursor reads the cursor's current row back.
 * update, save and delete match rows on groupId plus pairKey. trimSlices prunes the oldest slices
 * once a group holds 50 or more, and mergeOverlapping replaces all slices covering one time with a
 * single merged slice.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.im.msg.slice.MsgSlice;
import com.galvonex.im.msg.slice.MsgSliceMerger;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 消息切片的本地缓存，存放在独立的 MsgSlice 表里
 */
public class MsgSliceDao {

    /**
     * 数据库表定义在这里
     */
    public static final class MsgSliceTable implements TableColumns {
        /**
         * All columns are TEXT and only groupId is NOT NULL; groupId together with pairKey is the
         * key that every update and delete in this class matches on.
         */
        public static final TableSchema TABLE = new CacheTable("MsgSlice")
                .addColumn("groupId", ColumnDef.ColumnType.TEXT, "NOT NULL")
                .addColumn("beginMsgId", ColumnDef.ColumnType.TEXT)
                .addColumn("beginMsgTime", ColumnDef.ColumnType.TEXT)
                .addColumn("endMsgId", ColumnDef.ColumnType.TEXT)
                .addColumn("endMsgTime", ColumnDef.ColumnType.TEXT)
                .addColumn("pairKey", ColumnDef.ColumnType.TEXT);
    }


    private MsgSliceDao() {
    }

    private static MsgSliceDao instance;

    /**
     * Lazily creates the shared instance, re-checking null under the class lock so concurrent
     * first calls construct only one.
     */
    public static MsgSliceDao getInstance() {
        if (instance == null) {
            synchronized (MsgSliceDao.class) {
                if (instance == null) {
                    instance = new MsgSliceDao();
                }
            }
        }
        return instance;
    }

    /**
     * If pairKey is null or empty, a random UUID is written back into the slice itself, so the
     * caller's object then carries the key its row is stored under; save reads pairKey only after
     * this call for that reason.
     */
    private ContentValues toContentValues(MsgSlice msgSlice) {
        ContentValues values = new ContentValues();
        values.put("groupId", msgSlice.groupId);
        values.put("beginMsgId", msgSlice.beginMsgId);
        values.put("beginMsgTime", msgSlice.beginMsgTime);
        values.put("endMsgId", msgSlice.endMsgId);
        values.put("endMsgTime", msgSlice.endMsgTime);
        if (TextUtils.isEmpty(msgSlice.pairKey)) {
            msgSlice.pairKey = UUID.randomUUID().toString();
        }
        values.put("pairKey", msgSlice.pairKey);
        return values;
    }

    /**
     * Reads whatever row the cursor is on, so the caller must have moved it onto a row first; a
     * null cursor or one with no rows gives null.
     */
    public MsgSlice fromCursor(Cursor cursor) {
        MsgSlice msgSlice = null;
        if (cursor != null && cursor.getCount() != 0) {
            msgSlice = new MsgSlice();
            msgSlice.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
            msgSlice.beginMsgId = cursor.getString(cursor.getColumnIndex("beginMsgId"));
            msgSlice.beginMsgTime = cursor.getString(cursor.getColumnIndex("beginMsgTime"));
            msgSlice.endMsgId = cursor.getString(cursor.getColumnIndex("endMsgId"));
            msgSlice.endMsgTime = cursor.getString(cursor.getColumnIndex("endMsgTime"));
            msgSlice.pairKey = cursor.getString(cursor.getColumnIndex("pairKey"));
        }
        return msgSlice;
    }

    /**
     * A null slice is ignored. A slice without a pairKey gets a fresh UUID in toContentValues
     * first, so no row matches and nothing is written.
     */
    public void update(MsgSlice msgSlice) {
        if (msgSlice == null) {
            return;
        }
        ContentValues values = toContentValues(msgSlice);
        SQLiteDatabase database = MelvenixDbManager.getDatabase(msgSlice.groupId, true);
        database.update("MsgSlice",
                values,
                "groupId = ? and pairKey = ?",
                new String[]{
                        msgSlice.groupId,
                        msgSlice.pairKey
                });
    }

    /**
     * Upsert: tries an update by groupId and pairKey and inserts only when no row changed, so a
     * slice without a pairKey ends up inserted under a new UUID.
     */
    public void save(MsgSlice msgSlice) {
        if (msgSlice == null) {
            return;
        }
        ContentValues values = toContentValues(msgSlice);

        String groupId = msgSlice.groupId;
        String pairKey = msgSlice.pairKey;

        SQLiteDatabase database = MelvenixDbManager.getDatabase(groupId, true);
        int modifyCount = database.update("MsgSlice",
                values,
                "groupId = ? and pairKey = ?",
                new String[]{
                        groupId,
                        pairKey
                });

        if (modifyCount == 0) {
            database.insert("MsgSlice", null, values);
        }
    }

    /**
     * 切片达到50条时，删掉 beginMsgTime 不晚于第26条的记录
     *
     * @param groupId 群id
     */
    public void trimSlices(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        } else {

            // The query and delete run inside the ObservableOnSubscribe passed to
            // RxUtils.subscribe, not directly in this call; exceptions there are caught and
            // printed.
            RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    SQLiteDatabase database = MelvenixDbManager.getDatabase(groupId, false);
                    Cursor cursor = null;
                    try {
                        cursor = database.query(
                                "MsgSlice",
                                null,
                                "groupId = ?",
                                new String[]{groupId},
                                null,
                                null,
                                "beginMsgTime asc");
                        if (cursor != null && cursor.getCount() >= 50) { // 只在比较多的时候进行操作
                            List<MsgSlice> msgSlices = new ArrayList<>();
                            while (cursor.moveToNext()) {
                                MsgSlice msgSlice = fromCursor(cursor);
                                msgSlices.add(msgSlice);
                            }

                            // Index 25 is the 26th oldest slice by beginMsgTime. The delete
                            // compares times rather than rows, so slices sharing that beginMsgTime
                            // also go and at least 26 are removed; with 60 slices at most 34
                            // remain.
                            MsgSlice trimSlice = msgSlices.get(25);
                            database.delete("MsgSlice",
                                    "groupId = ? and beginMsgTime <= ?",
                                    new String[]{
                                            groupId,
                                            trimSlice.beginMsgTime
                                    });
                        }
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        CursorUtils.close(cursor);
                    }
                }
            });
        }
    }

    /**
     * Sorts the group's slices by endMsgTime descending and maps only the first row; null when the
     * group has none or the query fails.
     */
    public MsgSlice getLastSlice(String groupId) {
        Cursor cursor = null;
        MsgSlice msgSlice = null;
        try {
            SQLiteDatabase database = MelvenixDbManager.getDatabase(groupId, false);
            cursor = database.query(
                    "MsgSlice",
                    null,
                    "groupId=?",
                    new String[]{groupId},
                    null,
                    null,
                    "endMsgTime desc");
            cursor.moveToFirst();
            msgSlice = fromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return msgSlice;
    }

    /**
     * Unordered; an empty list when there are no rows, and only the rows read so far if the query
     * throws.
     */
    public List<MsgSlice> getAllSlices(String groupId) {
        List<MsgSlice> msgSlices = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = MelvenixDbManager.getDatabase(groupId, false);
            cursor = database.query("MsgSlice",
                    null,
                    "groupId=?",
                    new String[]{groupId},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                MsgSlice msgSlice = fromCursor(cursor);

                msgSlices.add(msgSlice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return msgSlices;
    }

    /**
     * The slice must not be null; its groupId and pairKey select the row.
     */
    public void delete(MsgSlice slice) {
        SQLiteDatabase database = MelvenixDbManager.getDatabase(slice.groupId, true);
        database.delete("MsgSlice",
                "groupId = ? and pairKey = ?",
                new String[]{
                        slice.groupId,
                        slice.pairKey
                });
    }

    /**
     * Collects the group's slices with beginMsgTime <= time <= endMsgTime, deletes each, folds
     * them left to right with MsgSliceMerger.merge and saves the result. Example: A and B both
     * cover time, so both rows go and merge(A, B) is saved and returned; with no match it returns
     * null.
     */
    public MsgSlice mergeOverlapping(String time, String groupId) {
        Cursor cursor = null;
        List<MsgSlice> msgSlices = new ArrayList<>();
        try {
            SQLiteDatabase database = MelvenixDbManager.getDatabase(groupId, false);
            cursor = database.query("MsgSlice",
                    null,
                    "groupId=? and beginMsgTime <= ? and endMsgTime >= ?",
                    new String[]{
                            groupId,
                            time,
                            time
                    },
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                MsgSlice msgSlice = fromCursor(cursor);

                msgSlices.add(msgSlice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        if (msgSlices.size() == 0) {
            return null;
        }

        MsgSlice result = null;

        if (msgSlices.size() >= 1) {
            result = msgSlices.get(0);
            delete(result);
        }
        for (int i = 1; i < msgSlices.size(); i++) {
            delete(msgSlices.get(i));
            result = MsgSliceMerger.merge(result, msgSlices.get(i));
        }

        // The matched rows were all deleted above, so this save normally inserts the merged slice
        // as a new row.
        save(result);

        return result;
    }
}

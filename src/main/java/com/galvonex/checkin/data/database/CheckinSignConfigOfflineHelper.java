/*
 * Stores the offline sign config through a content provider, one logical row per category held in
 * mCategory. Writes are done as upserts: update runs first against the category, and the row is
 * inserted only when no existing row changed. query reads the first row for the category. queryAll
 * reads the first row of the whole table and returns null when its JSON text is empty. The static
 * DBLock serializes queryAll and deleteAll only.
 */
package com.galvonex.checkin.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.dao.BaseCacheDao;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CheckinSignConfigOfflineHelper extends BaseCacheDao<CheckinSignConfigData> {

    /**
     * Static, so it is shared by every helper instance. Only queryAll and deleteAll take it.
     */
    private static final Object DBLock = new Object();

    public CheckinSignConfigOfflineHelper(Context context) {
        super(context);
    }

    public CheckinSignConfigOfflineHelper(Context context, String groupid) {
        super(context, groupid);
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.CHECKIN_CONFIG_URI;
    }

    public static final class SignConfigOfflineDBInfo implements TableColumns {
        private SignConfigOfflineDBInfo() {
        }

        public static final String TABLE_NAME = "signconfigoffline";

        //定义columns 序列
        public static final String SAVE_DATE = "savedate"; // 获取json data
        public static final String CONFIG_ID = "configid";
        public static final String CONFIG_LAT = "configlat";
        public static final String CONFIG_LON = "configlon";

        /**
         * All four columns are NOT NULL, which the "" defaults in CheckinSignConfigData satisfy.
         */
        public static final TableSchema TABLE = new CacheTable(TABLE_NAME)
                .addColumn(SAVE_DATE, ColumnDef.ColumnType.TEXT, "NOT NULL")
                .addColumn(CONFIG_ID, ColumnDef.ColumnType.TEXT, "NOT NULL")
                .addColumn(CONFIG_LAT, ColumnDef.ColumnType.TEXT, "NOT NULL")
                .addColumn(CONFIG_LON, ColumnDef.ColumnType.TEXT, "NOT NULL");
    }

    private ContentValues getContentValues(CheckinSignConfigData item) {
        final ContentValues values = new ContentValues();
        values.put(SignConfigOfflineDBInfo.SAVE_DATE, item.configData);
        values.put(SignConfigOfflineDBInfo.CONFIG_ID, item.configId);
        values.put(SignConfigOfflineDBInfo.CONFIG_LAT, item.configLat);
        values.put(SignConfigOfflineDBInfo.CONFIG_LON, item.configLon);
        // Tags every written row with this helper's category, which query, update and deleteAll
        // filter on.
        values.put("category", mCategory);
        return values;
    }

    @Override
    public void bulkInsert(List<CheckinSignConfigData> data) {
        final List<ContentValues> values = new ArrayList<ContentValues>();
        // update matches by category, not by item, so every item targets the same rows. For
        // example, on an empty table with two items, both updates return 0 and both items are
        // inserted. With an existing row, each item overwrites it, the last one wins, and nothing
        // is inserted.
        for (CheckinSignConfigData item : data) {
            final ContentValues cvs = getContentValues(item);
            if (update(item) == 0)
                values.add(cvs);

        }
        // Runs even when every update hit a row, in which case the array passed is empty.
        bulkInsert(values.toArray(new ContentValues[values.size()]));
    }

    /**
     *  插入离线数据
     */
    public void bulkInsert(CheckinSignConfigData data) {
        // Uses the same update-then-insert rule for a single item. When the update changed a row,
        // the logged result comes from an empty insert.
        final List<ContentValues> values = new ArrayList<ContentValues>();

        final ContentValues cvs = getContentValues(data);
        if (update(data) == 0)
            values.add(cvs);

        int result = bulkInsert(values.toArray(new ContentValues[values.size()]));

        Logger.f("checkin", "签到配置 插入数据库结果：" + result);
    }

    @Override
    public CheckinSignConfigData query(String partitonId) {
        CheckinSignConfigData item = null;
        Cursor cursor = null;
        try {
            cursor = query(null,
                    "category=?",
                    new String[]{mCategory}, null);

            if (cursor != null && cursor.moveToFirst())
                item = CheckinSignConfigData.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Reads across all categories, not just mCategory. On an empty cursor, fromCursor's reads
     * throw and are caught, configData stays "", and null is returned.
     */
    public CheckinSignConfigData queryAll() {
        CheckinSignConfigData item = null;
        synchronized (DBLock) {
            Cursor cursor = query(null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                CheckinSignConfigData data = CheckinSignConfigData.fromCursor(cursor);
                if (!TextUtils.isEmpty(data.configData)) {
                    item = data;
                }
                cursor.close();
            }
        }
        return item;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Uses the same category filter as query, so the loader sees the same rows.
        return new CursorLoader(getContext(), getContentUri(), null, "category=?", new String[]{mCategory}, null);
    }

    @Override
    public int update(CheckinSignConfigData item) {
        // Matches the rows of this category, so a saved config is overwritten in place.
        return update(getContentValues(item),
                "category=?",
                new String[]{mCategory});
    }

    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            // Deletes the rows for mCategory.
            return delete("category=?", new String[]{mCategory});
        }
    }

    @Override
    public int delelteItem(CheckinSignConfigData item) {
        // Returns 0 and deletes nothing.
        return 0;
    }

    @Override
    public int deleteMore(int count) {
        // Returns 0 and deletes nothing.
        return 0;
    }
}

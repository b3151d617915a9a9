/*
 * Stores key/value pairs for hybrid pages in the HybridStorage table, one row per appId and key,
 * and maps an empty appId to "LocalStorage". Writes go through save, which builds an AppKeyValue
 * holding the value's character count, and then through insertOrUpdate, which tries an update
 * first and inserts only when no row matched. remove and deleteByAppId delete rows. Each read and
 * write goes through BaseCacheDao's query, update, delete and bulkInsert. A change that touches at
 * least one row is announced on HYBRID_STORAGE_URI through the ContentResolver, and getStorageSize
 * totals the stored lengths for one appId.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.AppKeyValue;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

/**
 * H5 和Native交互数据的通信
 */
public class HybridStorageDao extends BaseCacheDao {
    /**
     * Taken from the constructor's Context and used only to send change notifications after writes
     * that affected rows.
     */
    private ContentResolver mContentResolver;

    public HybridStorageDao(Context context) {
        super(context);
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * The URI that every successful write in this class notifies observers on.
     */
    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.HYBRID_STORAGE_URI;
    }

    public static final class HybridStorageTable implements TableColumns {
        public static final String APP_ID = "appId";
        public static final String ITEM_KEY = "key";
        public static final String ITEM_VALUE = "value";
        public static final String LENGTH = "valueLength";

        /**
         * valueLength holds the character count that save computes. getStorageSize sums this
         * column and does not measure the values themselves.
         */
        public static final TableSchema TABLE = new TableSchema("HybridStorage")
                .addColumn(APP_ID, ColumnType.TEXT)
                .addColumn(ITEM_KEY, ColumnType.TEXT)
                .addColumn(ITEM_VALUE, ColumnType.TEXT)
                .addColumn(LENGTH, ColumnType.INTEGER);
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public Object query(String param) {
        return findItem(param);
    }

    /**
     * Returns the value of the first row matching appId and rawKey. It returns null when rawKey is
     * empty or no row matches. An empty appId is read as "LocalStorage", the same default that
     * save and remove apply, so reads and writes address the same rows.
     */
    public String getValue(String appId, String rawKey) {
        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        String value = null;
        if (!TextUtils.isEmpty(rawKey)) {
            String selection1 = HybridStorageTable.APP_ID + " = ? " + " and " + HybridStorageTable.ITEM_KEY + " = ? ";
            String[] selectionArgs1 = new String[]{appId, rawKey};
            Cursor mCursor = super.query(null, selection1, selectionArgs1, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    value = mCursor.getString(mCursor.getColumnIndex(HybridStorageTable.ITEM_VALUE));
                }
                mCursor.close();
            }
        }
        return value;
    }

    //使用insertOrUpdate的方法
    @Override
    public void bulkInsert(List list) {
    }

    /**
     * items must be an AppKeyValue, or the cast throws.
     */
    @Override
    public int update(Object items) {
        return update2((AppKeyValue) items);
    }

    /**
     * Same cast rule as update: only an AppKeyValue is accepted.
     */
    @Override
    public int delelteItem(Object items) {
        return delete((AppKeyValue) items);
    }

    public AppKeyValue findItem(String findItem) {
        return null;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    /**
     * Updates every row with the item's appId and key and returns how many changed, notifying
     * observers only when that count is above 0. No "LocalStorage" default is applied here, so the
     * appId must already be resolved.
     */
    public int update2(AppKeyValue item) {
        String selection = HybridStorageTable.APP_ID + " = ? " + " and " + HybridStorageTable.ITEM_KEY + " = ? ";
        String[] selectionArgs = new String[]{item.mAppId, item.mKey};
        int updateCount = super.update(toContentValues(item), selection, selectionArgs);
        if (updateCount > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return updateCount;
    }

    @Override
    public int deleteMore(int deleteCount) {
        return 0;
    }

    public int delete(AppKeyValue appKeyValue) {
        String selection = HybridStorageTable.APP_ID + " = ? " + " and " + HybridStorageTable.ITEM_KEY + " = ? ";
        String[] selectionArgs = new String[]{appKeyValue.mAppId, appKeyValue.mKey};
        int result = super.delete(selection, selectionArgs);
        if (result > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return result;
    }

    /**
     * Returns true only when at least one row was deleted. An empty key returns false without
     * touching the database.
     */
    public boolean remove(String appId, String key) {
        AppKeyValue appKeyValue = null;
        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        boolean result = false;
        if (!TextUtils.isEmpty(key)) {
            appKeyValue = new AppKeyValue();
            appKeyValue.mAppId = appId;
            appKeyValue.mKey = key;
            result = delete(appKeyValue) > 0;
        }
        return result;
    }

    /**
     * Deletes every key stored under appId (an empty appId means "LocalStorage"). The deleted
     * count decides only whether observers are notified, not what is returned.
     */
    public boolean deleteByAppId(String appId) {
        boolean result = true;
        String selection = HybridStorageTable.APP_ID + " = ? ";
        appId = TextUtils.isEmpty(appId) ? "LocalStorage" : appId;
        String[] selectionArgs = new String[]{appId};
        int resultCount = super.delete(selection, selectionArgs);
        if (resultCount > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return result;
    }

    /**
     * For example, the first save of a key updates 0 rows, inserts one row and returns true. A
     * later save of the same key updates 1 row and returns true without inserting. The update path
     * has already notified inside update2.
     */
    public boolean insertOrUpdate(AppKeyValue appKeyValue) {
        int rowCount = update2(appKeyValue);
        if (rowCount <= 0) {
            rowCount = super.bulkInsert(new ContentValues[]{toContentValues(appKeyValue)});
            if (rowCount > 0) {
                mContentResolver.notifyChange(getContentUri(), null);
            }
            return rowCount > 0;
        }
        return true;
    }

    /**
     * Sums valueLength over the appId's rows through an aggregate projection aliased as size. Two
     * rows of length 4 and 10 give 14, and a null cursor or one with no first row gives 0.
     */
    public int getStorageSize(String appId) {
        int storageSize = 0;

        String selection = HybridStorageTable.APP_ID + " = ? ";
        appId = TextUtils.isEmpty(appId) ? "LocalStorage" : appId;
        String[] selectionArgs = new String[]{appId};
        Cursor mCursor = super.query(new String[]{"sum(valueLength) as 'size'"}, selection, selectionArgs, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                storageSize = mCursor.getInt(mCursor.getColumnIndex("size"));
            }
            mCursor.close();
        }
        return storageSize;
    }

    /**
     * Example: save(null, "theme", "dark") stores appId "LocalStorage", key "theme" and value
     * "dark" with valueLength 4. A null value is stored with length 0, and an empty key returns
     * false and writes nothing.
     */
    public boolean save(@Nullable String appId, @NonNull String key, @Nullable String value) {
        int mLength = 0;
        boolean result = false;
        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        if (!TextUtils.isEmpty(key)) {
            AppKeyValue appKeyValue = new AppKeyValue();
            appKeyValue.mAppId = appId;
            appKeyValue.mKey = key;
            appKeyValue.mValue = value;
            if (value != null) {
                mLength = value.length();
            }
            appKeyValue.mValueLength = mLength;
            result = insertOrUpdate(appKeyValue);
        }
        return result;
    }

    /**
     * Builds the column map shared by the update and insert paths, passing each string field
     * through StringUtils2.nullToEmpty before it is put.
     */
    public ContentValues toContentValues(@NonNull AppKeyValue appKeyValue) {
        ContentValues values = new ContentValues();
        values.put(HybridStorageTable.APP_ID, StringUtils2.nullToEmpty(appKeyValue.mAppId));
        values.put(HybridStorageTable.ITEM_KEY, StringUtils2.nullToEmpty(appKeyValue.mKey));
        values.put(HybridStorageTable.ITEM_VALUE, StringUtils2.nullToEmpty(appKeyValue.mValue));
        values.put(HybridStorageTable.LENGTH, appKeyValue.mValueLength);
        return values;
    }
}

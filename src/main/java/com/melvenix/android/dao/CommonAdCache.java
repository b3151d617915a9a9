/*
 * Keeps a local copy of the ad lists fetched from the server in one database table and reads them
 * back as lists filtered for display. saveAds flattens every CommonAdList into row values through
 * buildValuesList and toContentValues, and bulkInsert then empties the table before inserting the
 * new rows, so each non-empty save replaces the whole cache. queryAds selects rows by location, or
 * all rows when location is empty, rebuilds each CommonAd with readAd, and keeps only the ads that
 * AdDisplayPolicy reports as active. All database work holds MelvenixDbManager.DBLock, and because
 * Java monitors are reentrant the nested calls from saveAds into bulkInsert and clearTable do not
 * block themselves.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.prefs.AdPrefs;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.utils.AdDisplayPolicy;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *         广告数据缓存
 */
public class CommonAdCache {

    private static final String TAG = CommonAdCache.class.getSimpleName();

    /**
     * Lazily created singleton, set once by getInstance.
     */
    private static CommonAdCache instance = null;

    /**
     * 获取单例
     *
     * @return CommonAdCache
     */
    public static CommonAdCache getInstance() {
        // The first check skips locking once the instance exists; the second check, made inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CommonAdCache.class) {
                if (instance == null) {
                    instance = new CommonAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * 表结构定义
     */
    public static class CommonAdTable implements TableColumns {

        /**
         * Table name shared by the delete, the inserts and both query forms below.
         */
        public static final String TABLE_NAME = "XTCommonAdsCache";

        public static final String adminRead = "adminRead";
        public static final String canClose = "canClose";
        public static final String closeType = "closeType";
        public static final String description = "description";
        public static final String detailUrl = "detailUrl";
        public static final String key = "key";
        public static final String personZone = "personZone";
        public static final String pictureUrl = "pictureUrl";
        public static final String resourceType = "resourceType";
        public static final String title = "title";
        public static final String transtime = "transtime";
        public static final String type = "type";
        public static final String adsItemJson = "adsItemJson";
        public static final String imageUrl = "imageUrl";
        public static final String location = "location";//所属模块或者位置
        /**
         * startTime and endTime are TEXT columns: toContentValues writes the numbers as decimal
         * strings, and readAd parses them back with Long.parseLong.
         */
        public static final String startTime = "startTime";//开始时间
        public static final String endTime = "endTime";//结束时间

        /**
         * 创建表
         */
        public static final TableSchema TABLE = new CacheTable(TABLE_NAME)
                .addColumn(adminRead, ColumnDef.ColumnType.INTEGER)
                .addColumn(canClose, ColumnDef.ColumnType.INTEGER)
                .addColumn(closeType, ColumnDef.ColumnType.INTEGER)
                .addColumn(description, ColumnDef.ColumnType.TEXT)
                .addColumn(detailUrl, ColumnDef.ColumnType.TEXT)
                .addColumn(key, ColumnDef.ColumnType.TEXT)
                .addColumn(personZone, ColumnDef.ColumnType.INTEGER)
                .addColumn(pictureUrl, ColumnDef.ColumnType.TEXT)
                .addColumn(resourceType, ColumnDef.ColumnType.INTEGER)
                .addColumn(title, ColumnDef.ColumnType.TEXT)
                .addColumn(transtime, ColumnDef.ColumnType.INTEGER)
                .addColumn(type, ColumnDef.ColumnType.INTEGER)
                .addColumn(adsItemJson, ColumnDef.ColumnType.TEXT)
                .addColumn(imageUrl, ColumnDef.ColumnType.TEXT)
                .addColumn(location, ColumnDef.ColumnType.TEXT)
                .addColumn(startTime, ColumnDef.ColumnType.TEXT)
                .addColumn(endTime, ColumnDef.ColumnType.TEXT);
    }

    /**
     * 清空表
     *
     * @return 删除的行数
     */
    private int clearTable() {
        // Passing a null where clause deletes every row; the return value is the number of rows
        // removed.
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            return db.delete(CommonAdTable.TABLE_NAME, null, null);
        }
    }

    /**
     * 将服务端获取的广告数据缓存至数据库
     *
     * @param adsLists 广告列表
     */
    public void saveAds(final List<CommonAdList> adsLists) {

        // Null or empty input returns before anything is touched, so the existing cache stays as
        // it is.
        if (adsLists == null || adsLists.isEmpty())
            return;
        synchronized (MelvenixDbManager.DBLock) {
            try {
                // Errors from building or inserting are only logged at debug level, so the caller
                // gets no sign that the save failed.
                bulkInsert(buildValuesList(adsLists));
            } catch (Exception e) {
                Logger.debug("XTCommonAdsCacheHelper", e.getMessage());
            }
        }
    }

    /**
     * 清空表后将广告ContentValues列表批量加入数据库
     *
     * @param list 广告数据列表
     */
    private void bulkInsert(final List<ContentValues> list) {
        synchronized (MelvenixDbManager.DBLock) {
            // The table is cleared before the empty check, so a non-empty input whose lists hold
            // no ads still leaves the table empty. For example, one CommonAdList with an empty ads
            // list makes buildValuesList return an empty list, which clears the table and inserts
            // nothing.
            clearTable();

            if (list == null || list.size() == 0) {
                return;
            }

            long timeStart = System.currentTimeMillis();
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();

            try {
                // All inserts run in one transaction. If an exception leaves the loop,
                // setTransactionSuccessful is skipped and endTransaction does not commit the
                // inserts.
                db.beginTransaction();
                for (ContentValues values : list) {
                    db.insert(CommonAdTable.TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
                Logger.forTag(TAG);
                // Logs how many milliseconds the inserts took, measured from before the writable
                // database was opened.
                Logger.verbose("XTCommonAdsCacheHelper", "bulkUpdateALL == " + (System.currentTimeMillis() - timeStart) + " ms");
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error("bulkUpdateALL-->XTCommonAdsCacheHelper", e.getMessage());
            } finally {
                // endTransaction runs in finally so the transaction is always closed, whether or
                // not the inserts succeeded.
                db.endTransaction();
            }
        }
    }

    /**
     * Flattens the nested lists in order into one row per ad. For example, two lists holding 2 ads
     * and 0 ads give 2 rows. Returns null for null or empty input, which bulkInsert treats like an
     * empty list.
     */
    public List<ContentValues> buildValuesList(List<CommonAdList> adsLists) {
        if (adsLists == null || adsLists.isEmpty())
            return null;
        List<ContentValues> result = new ArrayList<>();
        for (int i = 0; i < adsLists.size(); i++) {
            CommonAdList comAdList = adsLists.get(i);
            List<CommonAd> ads = comAdList.ads;
            if (ads == null || ads.size() <= 0)
                continue;
            for (int j = 0; j < ads.size(); j++) {
                ContentValues values = toContentValues(ads.get(j));
                // toContentValues returns null only for a null ad, so null entries in an ads list
                // are dropped.
                if (values != null)
                    result.add(values);
            }
        }
        return result;
    }

    /**
     * 将一个实体对象转换成ContentValues对象
     *
     * @param ad 需要转换的广告对象
     * @return 转化后的ContentValues
     */
    public ContentValues toContentValues(CommonAd ad) {
        if (ad == null)
            return null;
        ContentValues values = new ContentValues();
        values.put(CommonAdTable.adminRead, ad.adminRead);
        // The boolean is stored as 1 or 0, and readAd turns only 1 back into true.
        values.put(CommonAdTable.canClose, ad.canClose ? 1 : 0);
        values.put(CommonAdTable.closeType, ad.closeType);
        values.put(CommonAdTable.description, ad.description);
        values.put(CommonAdTable.detailUrl, ad.detailUrl);
        values.put(CommonAdTable.key, ad.key);
        values.put(CommonAdTable.personZone, ad.personZone);
        values.put(CommonAdTable.pictureUrl, ad.pictureUrl);
        // The model field resouceType is stored in the resourceType column.
        values.put(CommonAdTable.resourceType, ad.resouceType);
        values.put(CommonAdTable.title, ad.title);
        values.put(CommonAdTable.transtime, ad.transtime);
        values.put(CommonAdTable.type, ad.type);
        values.put(CommonAdTable.adsItemJson, ad.adsItemJson);
        values.put(CommonAdTable.imageUrl, ad.imageUrl);
        values.put(CommonAdTable.location, ad.location);
        // String concatenation stores the number as text, so 1500 becomes "1500".
        values.put(CommonAdTable.startTime, ad.startTime + "");
        values.put(CommonAdTable.endTime, ad.endTime + "");
        return values;
    }

    /**
     * 根据location字段查询广告数据
     *
     * @param location 广告模块或区域
     *
     * @return 广告列表
     */
    public List<CommonAdList> queryAdsByLocation(String location) {
        // Passes false, so ads the user has closed are still returned.
        return queryAds(location, false);
    }

    public List<CommonAdList> queryAds(String location, boolean excludeClosed) {
        synchronized (MelvenixDbManager.DBLock) {
            Cursor cursor = null;
            List<CommonAdList> result = new ArrayList<>();
            try {
                SQLiteDatabase db = MelvenixDbManager.getHelper().getReadableDatabase();
                // An empty location returns every row. Otherwise the location is bound as a ?
                // argument and compared for equality.
                if (StringUtils2.isEmpty(location))
                    cursor = db.rawQuery("SELECT * FROM " + CommonAdTable.TABLE_NAME, null);
                else
                    cursor = db.rawQuery("SELECT * FROM " + CommonAdTable.TABLE_NAME + " WHERE " + CommonAdTable.location + " = ?", new String[]{location});

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CommonAd commonAd = readAd(cursor);
                        if (commonAd == null)
                            continue;
                        // With excludeClosed set, an ad is skipped when AdPrefs holds true for its
                        // key. Ads with a null key are never skipped here.
                        if (excludeClosed && commonAd.key != null && AdPrefs.getBoolean(commonAd.key))
                            continue;
                        // Each active ad is wrapped in its own CommonAdList, with module set to
                        // the ad's location. For example, three active rows for one location give
                        // three lists of one ad each, not one list of three.
                        if (AdDisplayPolicy.isAdActive(commonAd)) {
                            CommonAdList commonAdList = new CommonAdList();
                            commonAdList.ads.add(commonAd);
                            commonAdList.module = commonAd.location;
                            result.add(commonAdList);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the read early, and the ads gathered before it are still
                // returned.
                Logger.debug("XTCommonAdsCacheHelper", e.getMessage());
            } finally {
                // The cursor is closed in finally so it is released even after an exception.
                if (cursor != null)
                    if (!cursor.isClosed())
                        cursor.close();
            }
            return result;
        }
    }

    /**
     * 读取一个广告对象
     *
     * @param cursor 当前行的cursor
     *
     * @return 一个广告对象
     */
    private CommonAd readAd(Cursor cursor) {
        // Columns are looked up by name with getColumnIndex, so the order of columns in the table
        // does not matter.
        if (cursor == null)
            return null;
        CommonAd commonAd = new CommonAd();
        commonAd.adminRead = cursor.getInt(cursor.getColumnIndex(CommonAdTable.adminRead));
        // Any stored value other than 1 reads as false.
        commonAd.canClose = cursor.getInt(cursor.getColumnIndex(CommonAdTable.canClose)) == 1;
        commonAd.closeType = cursor.getInt(cursor.getColumnIndex(CommonAdTable.closeType));
        commonAd.description = cursor.getString(cursor.getColumnIndex(CommonAdTable.description));
        commonAd.detailUrl = cursor.getString(cursor.getColumnIndex(CommonAdTable.detailUrl));
        commonAd.key = cursor.getString(cursor.getColumnIndex(CommonAdTable.key));
        commonAd.personZone = cursor.getInt(cursor.getColumnIndex(CommonAdTable.personZone));
        commonAd.pictureUrl = cursor.getString(cursor.getColumnIndex(CommonAdTable.pictureUrl));
        commonAd.resouceType = cursor.getInt(cursor.getColumnIndex(CommonAdTable.resourceType));
        commonAd.title = cursor.getString(cursor.getColumnIndex(CommonAdTable.title));
        commonAd.transtime = cursor.getInt(cursor.getColumnIndex(CommonAdTable.transtime));
        commonAd.type = cursor.getInt(cursor.getColumnIndex(CommonAdTable.type));
        commonAd.adsItemJson = cursor.getString(cursor.getColumnIndex(CommonAdTable.adsItemJson));
        commonAd.imageUrl = cursor.getString(cursor.getColumnIndex(CommonAdTable.imageUrl));
        commonAd.location = cursor.getString(cursor.getColumnIndex(CommonAdTable.location));

        // An empty or null value leaves startTime at CommonAd's default. Text that is not a number
        // makes parseLong throw, and queryAds catches that and stops reading with what it has so
        // far.
        String startTime = cursor.getString(cursor.getColumnIndex(CommonAdTable.startTime));
        if (!StringUtils2.isEmpty(startTime))
            commonAd.startTime = Long.parseLong(startTime);

        String endTime = cursor.getString(cursor.getColumnIndex(CommonAdTable.endTime));
        if (!StringUtils2.isEmpty(endTime))
            commonAd.endTime = Long.parseLong(endTime);

        return commonAd;
    }
}

/*
 * Keeps the local classify table (ClassifyTypeCache) and the classifyId column of the group cache
 * table in step, using the database from StoreManager. Reads map rows to AppClassify through
 * fromCursor; the list and lookup reads return null rather than an empty result when no row
 * matches or when the query throws. Writes that touch several rows run in one transaction, so a
 * group's classifyId and the classify counts change together or not at all. A single instance,
 * created on first use, is shared through getInstance.
 */
package com.galvonex.im.group.classify.cache;

import static com.galvonex.im.group.classify.cache.GroupMemberCacheItem.CLASSIFYID;
import static com.galvonex.im.group.classify.cache.GroupMemberCacheItem.CLASSIFYNAME;
import static com.galvonex.im.group.classify.cache.GroupMemberCacheItem.COUNT;
import static com.galvonex.im.group.classify.cache.GroupMemberCacheItem.ORDER;
import static com.galvonex.im.group.classify.cache.GroupMemberCacheItem.RECOMMEND;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.AppClassify;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类名： ClassifyTypeDao
 *
 * 描述：分组本地数据dao
 *
 */
public class ClassifyTypeDao {
    ///////////////////////////////////////////////////////////////////////////
    // 单例实现
    ///////////////////////////////////////////////////////////////////////////
    private static ClassifyTypeDao instance;

    private ClassifyTypeDao() {

    }

    /**
     * Creates the instance on the first call while holding the class lock; later calls return the
     * same object.
     */
    public static ClassifyTypeDao getInstance() {
        if (instance == null) {
            synchronized (ClassifyTypeDao.class) {
                if (instance == null) {
                    instance = new ClassifyTypeDao();
                }
            }
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 对象转ContentValues
     *
     * @param filter
     * @return
     */
    private ContentValues toContentValues(AppClassify filter) {
        ContentValues values = new ContentValues();
        values.put(CLASSIFYID, filter.id);
        values.put(CLASSIFYNAME, filter.name);
        values.put(COUNT, filter.count);
        values.put(ORDER, filter.order);
        // The boolean is stored as 1 or 0 in the INTEGER column; fromCursor maps only 1 back to
        // true.
        values.put(RECOMMEND, filter.recommend ? 1 : 0);
        return values;
    }

    /**
     * 　Cursor转对象
     *
     * @param cursor
     * @return
     */
    private static AppClassify fromCursor(Cursor cursor) {
        AppClassify entity = new AppClassify();

        // Columns are found by name, so the column order of the table does not matter here.
        entity.id = cursor.getString(cursor.getColumnIndex(CLASSIFYID));

        entity.name = cursor.getString(cursor.getColumnIndex(CLASSIFYNAME));

        entity.count = cursor.getInt(cursor.getColumnIndex(COUNT));

        entity.order = cursor.getInt(cursor.getColumnIndex(ORDER));

        entity.recommend = cursor.getInt(cursor.getColumnIndex(RECOMMEND)) == 1;

        return entity;
    }

    /**
     * 移动一个群到其它的分组
     *
     * @param groupId
     * @param fromClassifyId 原来所在的分组，如果没有则为null
     * @param toClassifyId 目的分组, 如果是全部群组则为null
     */
    public void moveGroupClassify(String groupId, String fromClassifyId, String toClassifyId) {
        // An empty groupId does nothing, so no transaction is opened.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        AppClassify filter = new AppClassify();
        filter.groupId = groupId;
        filter.id = toClassifyId;

        SQLiteDatabase database = StoreManager.getDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // A null toClassifyId is written as it is, which leaves the group without a classify.
            values.put(CLASSIFYID, toClassifyId);
            database.update(GroupCacheItem.DUMY.getStoreName(), values,
                    "groupId = ?", new String[]{groupId});

            if (!TextUtils.isEmpty(toClassifyId)) {
                AppClassify toFilter = getInstance().findClassifyById(database, toClassifyId);
                if (toFilter != null) {
                    // Counts move by one in each direction. For example, moving a group from A
                    // (count 2) to B (count 5) leaves A at 1 and B at 6. The source count is kept
                    // at zero or above, so an out-of-date count cannot go negative.
                    toFilter.count++;
                    getInstance().upsertClassify(database, toFilter);
                }
            }

            if (!TextUtils.isEmpty(fromClassifyId)) {
                AppClassify fromFilter = getInstance().findClassifyById(database, fromClassifyId);
                if (fromFilter != null) {
                    fromFilter.count--;
                    if(fromFilter.count < 0) {
                        fromFilter.count = 0;
                    }
                    getInstance().upsertClassify(database, fromFilter);
                }
            }

            // Without this call, endTransaction in the finally block rolls back the group update
            // and both count changes.
            database.setTransactionSuccessful();
        } finally {

            database.endTransaction();
        }
    }

    /**
     * 创建或更新Classify
     *
     * @param database
     * @param classify
     */
    public void upsertClassify(final SQLiteDatabase database, final AppClassify classify) {

        // Updates first and inserts only if no row matched the id. It takes the caller's database
        // so that it can run inside an open transaction, such as the one in moveGroupClassify.
        ContentValues values = toContentValues(classify);

        // 首先执行update
        String whereClause = CLASSIFYID + "=?";
        int rc = database.update(GroupMemberCacheItem.STORENAME,
                values, whereClause, new String[]{classify.id});

        if (rc == 0) {// 再执行insert
            database.insert(GroupMemberCacheItem.STORENAME, null, values);
        }
    }

    /**
     * 获取所有的App分类
     *
     * @return
     */
    public List<AppClassify> queryAllClassifies() {

        List<AppClassify> ret = null;
        SQLiteDatabase database = StoreManager.getDatabase();
        Cursor cursor = null;
        try {

            // Rows come back in ascending classifyOrder.
            final String OrderBy = ORDER;
            cursor = database.query(GroupMemberCacheItem.STORENAME,
                    null, null, null, null, null, OrderBy);

            // An empty table gives null, not an empty list, so callers must check for null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int count = cursor.getCount();
            ret = new ArrayList<>(count);

            // Reads count rows, starting at the row that moveToFirst selected and advancing after
            // each read.
            for (int i = 0; i < count; i++) {
                ret.add(fromCursor(cursor));
                cursor.moveToNext();
            }


        } catch (Exception e) {
            // Any query or mapping error also gives null, so an error looks the same to callers as
            // an empty table.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Same as queryAllClassifies, but keeps only rows whose recommend column is 0, meaning
     * classifies saved with recommend set to false.
     */
    public List<AppClassify> queryNonRecommendClassifies() {
        List<AppClassify> ret = null;
        SQLiteDatabase database = StoreManager.getDatabase();
        Cursor cursor = null;
        try {

            final String OrderBy = ORDER;
            cursor = database.query(GroupMemberCacheItem.STORENAME,
                    null, RECOMMEND + " = ? ", new String[]{"0"}, null, null, OrderBy);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int count = cursor.getCount();
            ret = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                ret.add(fromCursor(cursor));
                cursor.moveToNext();
            }


        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 根据id找出App分类类型
     *
     * @param database
     * @param classifyId
     * @return
     */
    public AppClassify findClassifyById(final SQLiteDatabase database,
                                        final String classifyId) {

        AppClassify ret = null;
        // Takes the database as an argument so that callers inside a transaction read their own
        // uncommitted writes. classifyId is the primary key, so the first row is the only match.
        if (TextUtils.isEmpty(classifyId)) {
            return null;
        }

        Cursor cursor = null;
        try {

            final String whereClause = CLASSIFYID + " = ?";
            cursor = database.query(GroupMemberCacheItem.STORENAME, null,
                    whereClause, new String[]{classifyId}, null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            ret = fromCursor(cursor);

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * save App分类
     *
     * @param classify
     */
    public void saveClassify(AppClassify classify) {
        // Does the same update-then-insert as upsertClassify, but on the shared database and with
        // no transaction; a null classify is ignored.
        if (classify != null) {
            SQLiteDatabase database = StoreManager.getDatabase();
            ContentValues values = toContentValues(classify);
            // 首先执行update
            String whereClause = CLASSIFYID + "=?";
            int rc = database.update(GroupMemberCacheItem.STORENAME,
                    values, whereClause, new String[]{classify.id});

            if (rc == 0) {// 再执行insert
                database.insert(GroupMemberCacheItem.STORENAME, null, values);
            }
        }
    }

    /**
     * 保存所有的App分类
     *
     * @param list
     */
    public void replaceAllClassifies(List<AppClassify> list) {

        // A null or empty list leaves the table as it is; it is not cleared.
        if (list == null || list.size() == 0) {
            return;
        }

        SQLiteDatabase database = StoreManager.getDatabase();
        database.beginTransaction();
        try {
            final String whereClause = null;
            final String[] whereArgs = null;
            // The delete and all inserts share one transaction, so a failure partway through keeps
            // the previous rows. Read order later comes from classifyOrder, not from the order of
            // the list.
            database.delete(GroupMemberCacheItem.STORENAME, whereClause, whereArgs);
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = toContentValues(list.get(i));
                database.insert(GroupMemberCacheItem.STORENAME, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 删除一个分组
     *
     * @param classifyId 分组id
     */
    public void deleteClassify(String classifyId) {
        // Deletes the classify row and detaches every group that pointed to it, both in one
        // transaction.
        SQLiteDatabase database = StoreManager.getDatabase();
        database.beginTransaction();
        try {
            database.delete(GroupMemberCacheItem.STORENAME,
                    CLASSIFYID + " = ?", new String[]{classifyId});

            ContentValues values = new ContentValues();
            // Detached groups get an empty string, whereas moveGroupClassify can write null;
            // queryClassifyByGroupId uses TextUtils.isEmpty, so it treats both as having no
            // classify.
            values.put("classifyId", "");
            database.update(GroupCacheItem.DUMY.getStoreName(), values,
                    "classifyId = ?", new String[]{classifyId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据群id得到分组
     *
     * @param groupId 群组id
     */
    public AppClassify queryClassifyByGroupId(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        AppClassify classify = null;
        SQLiteDatabase database = StoreManager.getDatabase();
        Cursor cursor = null;

        try {
            database.beginTransaction();
            // Reads the group's classifyId and then the classify row for it. If there is no group
            // row or the id is empty, null is returned and the transaction ends without being
            // marked successful.
            cursor = database.query(GroupCacheItem.DUMY.getStoreName(), new String[]{"classifyId"},
                    "groupId = ? ", new String[]{groupId},
                    null, null, null);

            String classifyId = null;
            if (cursor != null && cursor.moveToFirst()) {
                classifyId = cursor.getString(cursor.getColumnIndex("classifyId"));
            }

            if(TextUtils.isEmpty(classifyId)) {
                return null;
            }

            classify = findClassifyById(database, classifyId);
            database.setTransactionSuccessful();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            database.endTransaction();
        }

        return classify;
    }

    /**
     * 根据id找出App分类类型
     *
     * @param classifyId
     * @return
     */
    public AppClassify getClassifyById(String classifyId) {

        AppClassify ret = null;
        if (TextUtils.isEmpty(classifyId)) {
            return null;
        }

        Cursor cursor = null;
        // The same lookup as findClassifyById, but on the shared database rather than a database
        // passed in by the caller.
        SQLiteDatabase database = StoreManager.getDatabase();
        try {

            cursor = database
                    .query(GroupMemberCacheItem.STORENAME, null,
                            CLASSIFYID + " = ?", new String[]{classifyId},
                            null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            ret = fromCursor(cursor);

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    public int countGroupsInClassify(final String classifyId) {
        if (TextUtils.isEmpty(classifyId)) {
            return 0;
        }

        // Counts the group cache rows currently in the classify, so the result can differ from the
        // stored classifyCount. An empty id, or no result row, gives 0.
        StringBuilder sql = new StringBuilder()
                .append("SELECT COUNT(*) FROM ")
                .append(GroupCacheItem.DUMY.getStoreName())
                .append(" WHERE ")
                .append("classifyId").append(" = ?");

        SQLiteDatabase database = StoreManager.getDatabase();
        Cursor cursor = null;
        int ret = 0;
        try {
            cursor = database.rawQuery(sql.toString(), new String[]{classifyId});
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * 将分组中的群，改成另外一个分组
     * @param groups
     * @param classifyId
     */
    public void reassignGroupsClassify(List<AppClassify> groups, String classifyId) {
        // An empty id returns without changes. In one transaction, every group now in the classify
        // is detached, and then each listed group that has a groupId is put into it. For example,
        // if X held g1 and g2 and the list is g2 and g3, only g2 and g3 are in X afterwards.
        if (TextUtils.isEmpty(classifyId)) {
            return;
        }

        SQLiteDatabase database = StoreManager.getDatabase();
        try {
            database.beginTransaction();
            ContentValues deleteValue = new ContentValues();
            deleteValue.put("classifyId", "");
            database.update(GroupCacheItem.DUMY.getStoreName(), deleteValue,
                    "classifyId = ?", new String[]{classifyId});

            for(AppClassify groupItem : groups) {
                if(!TextUtils.isEmpty(groupItem.groupId)) {
                    ContentValues grpValue = new ContentValues();
                    grpValue.put("classifyId", classifyId);
                    database.update(GroupCacheItem.DUMY.getStoreName(), grpValue,
                            "groupId = ?", new String[]{groupItem.groupId});
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

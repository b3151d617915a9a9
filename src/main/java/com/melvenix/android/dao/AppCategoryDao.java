/*
 * Caches app categories in the AppCategory table and scopes every row by the inherited mNetwork
 * and mCategory values, so one table can hold several category lists side by side. saveCategories
 * is the write path: it looks each category up by id, updates rows that already exist and collects
 * the rest for one batched insert. Reads go through queryCategory for a single row or
 * getCursorLoader for the deduplicated list. deleteAll clears only the current network and
 * category scope while holding the shared database lock, and the generic base-class overrides cast
 * to AppCategory and delegate.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.domain.AppCategory;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryDao extends BaseCacheDao {

    public AppCategoryDao(Context context) {
        super(context, "");
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.appCategoryUri;
    }

    /**
     * Builds the full row, scope columns included, so the same values serve both insert and
     * update; the id column holds categoryId, which is the key the lookup and update filters
     * match.
     */
    private ContentValues buildValues(AppCategory category) {
        ContentValues values = new ContentValues();

        values.put("network", mNetwork);
        values.put("category", mCategory);

        values.put("id", category.categoryId);
        values.put("categoryname", category.categoryName);
        values.put("categorylogo", category.categoryLogo);
        values.put("categorynote", category.categoryNote);

        values.put("category_brand_id", category.categoryBrandId);
        values.put("category_key", category.categoryKey);
        values.put("category_seq", category.categorySeq);

        return values;
    }

    public void saveCategories(List<AppCategory> categories) {

        // Null or empty input does nothing. Each category costs one lookup query: existing ones
        // are updated one at a time, new ones are batched. For example, three categories where
        // only the second is stored give one update and a bulk insert of two rows. Two input
        // entries with the same new id both go into the batch, because every lookup runs before
        // the insert.
        if (categories != null && !categories.isEmpty()) {
            List<ContentValues> list = new ArrayList<android.content.ContentValues>();
            for (AppCategory category : categories) {
                if (queryCategory(category.categoryId) != null) { // 更新
                    updateCategory(category);
                } else { // 添加
                    list.add(buildValues(category));
                }

            }
            // 新增使用批量插入
            bulkInsert(list.toArray(new ContentValues[list.size()]));
        }
    }

    /**
     * Updates every row in the current scope with this category id and returns the base update's
     * count; 0 means no such row.
     */
    public int updateCategory(AppCategory t) {
        String w = "network=? AND category=? AND id= ?";
        return update(buildValues(t), w, new String[]{mNetwork, mCategory, t.categoryId});
    }

    public AppCategory queryCategory(String categoryId) {
        AppCategory category = null;

        String w = "network=? AND category=? AND id= ?";
        // Null projection and sort order; only the first matching row is read, so when several
        // rows share an id the result depends on the order the query returns them in.
        Cursor cursor = query(null, w, new String[]{mNetwork, mCategory, categoryId}, null);

        if (cursor != null && cursor.moveToFirst()) {
            category = AppCategory.fromCursor(cursor);
        }

        // Closed whether or not a row was found, which is why the AppCategory is built from the
        // cursor before this point.
        if (cursor != null)
            cursor.close();

        return category;
    }

    @Override
    public void bulkInsert(List list) {
        // Routes the generic list insert through saveCategories, so each item gets the
        // update-or-insert check; the list must hold AppCategory objects.
        saveCategories(list);
    }

    @Override
    public int delelteItem(Object item) {
        return deleteCategory((AppCategory) item);
    }

    @Override
    public int update(Object item) {
        return updateCategory((AppCategory) item);
    }

    @Override
    public Object query(String id) {
        return queryCategory(id);
    }

    @Override
    public CursorLoader getCursorLoader() {
        // The subquery keeps only the lowest _id for each category id, so duplicate rows for one
        // id show once. The scope values are bound twice, once for the outer filter and once for
        // the subquery, which is why four arguments are passed.
        String where = "network=? AND category=? and _id in ("
                + "select min(_id) from AppCategory where network=? AND category=? group by id"
                + ")";

        return new CursorLoader(getContext(), getContentUri(), null, where, new String[]{mNetwork, mCategory,
                mNetwork, mCategory}, null);
    }

    public int deleteCategory(AppCategory t) {
        return 0;
    }

    @Override
    public int deleteAll() {
        // Takes the MelvenixDbManager lock and deletes straight through the writable database
        // instead of the content URI, removing only rows of the current network and category;
        // returns the number of rows deleted.
        synchronized (MelvenixDbManager.DBLock) {
            String w = "network=? AND category=?";
            return MelvenixDbManager.getHelper().getWritableDatabase()
                    .delete("AppCategory", w, new String[]{mNetwork, mCategory});
        }
    }

    @Override
    public int deleteMore(int deleteCount) {
        return 0;
    }

    /**
     * Declares the category columns; the id, network and category columns that buildValues writes
     * and the filters read are not declared in this chain.
     */
    public static final class AppCategoryTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("AppCategory")
                .addColumn("category_brand_id", ColumnType.TEXT)
                .addColumn("category_key", ColumnType.TEXT)
                .addColumn("category_seq", ColumnType.INTEGER)

                .addColumn("categoryname", ColumnType.TEXT)
                .addColumn("categorylogo", ColumnType.TEXT)
                .addColumn("categorynote", ColumnType.TEXT);
    }
}

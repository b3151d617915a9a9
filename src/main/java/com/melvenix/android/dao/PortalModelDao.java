/*
 * Persists PortalModel records in the portalmodel table, filtering every query, update and delete
 * by the network read from the current user at construction and by the category passed in.
 * toContentValues maps a model to a row, and upsertAll, save, updateSequences and updateItem all
 * write through it. The upsert paths first call findByAppId to choose between insert and update.
 * Reads return models ordered by seq, and nextSequence derives the next seq from the stored
 * maximum. Deletes go straight to the writable database while holding MelvenixDbManager.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PortalModelDao extends BaseDao<PortalModel> {

    public PortalModelDao(String category) {
        super(category);
        // The network is read once here, so a DAO built before the current user changes keeps
        // filtering by the old value.
        mNetwork = CurrentUser.get().open_eid;
    }

    /**
     * Besides network, category, json and id, the row fills the typed columns declared in
     * PortalModelTable; the id is stored through String.valueOf, so lookups compare it as text.
     */
    private ContentValues toContentValues(PortalModel model) {
        ContentValues val = new ContentValues();
        val.put("network", mNetwork);
        val.put("category", mCategory);
        val.put("json", model.toJson());
        val.put("id", String.valueOf(model.getAppId()));

        val.put("portal_type", model.getPortalType());
        val.put("appaction_mode", model.getAppActionMode());
        val.put("appType", model.getAppType());

        val.put("seq", model.seq);
        val.put("appName", model.getAppName());
        return val;
    }

    /**
     * Synchronized on this instance; existing rows are updated one at a time, while new rows are
     * collected and inserted in a single insertAll call at the end.
     */
    public synchronized void upsertAll(List<PortalModel> models) {

        PortalModel tmp;
        ContentValues val;
        ArrayList<ContentValues> needInsert = new ArrayList<ContentValues>();
        for (PortalModel model : models) {
            // Lookups run before any insert, so if the list holds two models with the same app id
            // and neither is stored yet, both lookups miss and both rows are queued for insert.
            tmp = findByAppId(String.valueOf(model.getAppId()));
            val = toContentValues(model);

            ImageLoader.checkNotEmpty(model.getAppLogo());
            if (tmp == null) {
                //insert
                needInsert.add(val);
            } else {
                //update
                update("portalmodel", val, "network=? AND category=? AND id=?", new
                        String[]{mNetwork, mCategory, tmp.getAppId()});
            }
        }
        // An empty input list yields a zero-length array here.
        ContentValues[] vals = needInsert.toArray(new ContentValues[needInsert.size()]);
        insertAll("portalmodel", vals);
    }

    /**
     * Each non-null model's seq is set to its list index before its row is rewritten, and the
     * index still counts nulls: for [A, null, B], A gets seq 0 and B gets seq 2. Models with no
     * stored row are not inserted.
     */
    public void updateSequences(List<PortalModel> models) {
        for (int i = 0; i < models.size(); i++) {
            PortalModel model = models.get(i);
            if (model != null) {
                model.seq = i;
                update("portalmodel", toContentValues(model), "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, model.getAppId()});
            }
        }
    }

    /**
     * get one item from DB
     *
     * @param appId
     * @return PortalModel instance if exists, otherwise return null
     */
    public PortalModel findByAppId(String appId) {
        String selections = "network=? AND category=? AND id=?";
        // Only the first matching row is read; a null projection asks for all columns.
        Cursor c = queryTable("portalmodel", null, selections, new String[]{mNetwork, mCategory, appId}, null);
        PortalModel model = null;
        if (c != null && c.moveToFirst()) {
            model = PortalModel.fromCursor(c);
        }
        c.close();
        return model;
    }

    /**
     * Single-model counterpart of upsertAll; unlike upsertAll, it does not take the instance lock.
     */
    public void save(PortalModel model) {
        String appId = String.valueOf(model.getAppId());
        ContentValues val = toContentValues(model);
        if (findByAppId(appId) == null) {
            //insert
            insert("portalmodel", val);
        } else {
            //update
            update("portalmodel", val, "network=? AND category=? AND id=?", new
                    String[]{mNetwork, mCategory, appId});
        }
    }

    /**
     * 删除全部应用数据
     */
    public int deleteAll() {
        // Returns the number of rows removed for this network and category.
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper().getWritableDatabase().delete("portalmodel", "network=? AND " +
                    "category=?", new String[]{mNetwork, mCategory});
        }
    }


    /**
     * 更新portal的值
     *
     * @param items
     */
    public void updateItem(PortalModel items) {
        // Update only: a model with no stored row matches nothing and is not inserted.
        String appId = String.valueOf(items.getAppId());
        ContentValues val = toContentValues(items);
        update("portalmodel", val, "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, appId});
    }

    /**
     * 删除数据库中的某一项
     *
     * @param item
     */
    public int deleteItem(PortalModel item) {
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper().getWritableDatabase().delete("portalmodel", "network=? AND " +
                    "category=? AND id=?", new String[]{mNetwork, mCategory, String
                    .valueOf(item.getAppId())});
        }
    }


    public ArrayList<PortalModel> findAll() {
        ArrayList<PortalModel> models = new ArrayList<PortalModel>();

        // Rows come back in ascending seq order, the order that updateSequences writes.
        Cursor c = queryTable("portalmodel", null, "network=? AND category=?", new String[]{mNetwork, mCategory},
                "seq ASC");
        if (c != null && c.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext visits every row in turn.
            while (c.moveToNext()) {
                models.add(PortalModel.fromCursor(c));
            }
        }
        c.close();
        return models;
    }

    /**
     * Same filter as findAll, but with no ordering, and each row is read through fromIdCursor
     * instead of a full model.
     */
    public ArrayList<String> findAllIds() {
        ArrayList<String> models = new ArrayList<String>();

        Cursor c = queryTable("portalmodel", null, "network=? AND category=?", new String[]{mNetwork, mCategory},
                null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                models.add(PortalModel.fromIdCursor(c));
            }
        }
        c.close();
        return models;
    }

    /**
     * 得到表格中最大的seq加1
     */
    public int nextSequence() {
        // Worked example: with stored seq values 0 to 4, MAX is 4 and the method returns 5; if the
        // cursor is null or has no row, it returns 0.
        String[] columns = new String[]{" MAX(seq) "};
        Cursor c = queryTable("portalmodel", columns, "network=? AND category=?", new String[]{mNetwork, mCategory},
                null);
        int i = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                i = c.getInt(0) + 1;
            }
            c.close();
        }

        return i;
    }

    /**
     * 删除appType不为3的应用
     */
    public int deleteOtherAppTypes() {
        // Keeps only rows whose appType is 3 and deletes every other row for this network and
        // category.
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper().getWritableDatabase().delete("portalmodel", "network=? AND "
                    + "category=? AND appType not in (3) ", new String[]{
                    mNetwork, mCategory});
        }
    }

    /**
     * Columns that toContentValues fills besides network, category, json and id.
     */
    public static final class PortalModelTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("portalmodel")
                .addColumn("portal_type", ColumnType.INTEGER)
                .addColumn("appaction_mode", ColumnType.INTEGER)
                .addColumn("seq", ColumnType.INTEGER)
                .addColumn("appName", ColumnType.TEXT)
                .addColumn("appType", ColumnType.INTEGER);
    }
}

/*
 * Caches app-center entries (PortalModel) in the AppCenter table. Each row is tagged with this
 * DAO's network and category, so each category's list is stored and queried separately. Writes go
 * through saveAll, which looks up each model by appId, updates rows that already exist and
 * collects the rest for one bulk insert. Reads come back as PortalModel through findByAppId,
 * queryAll or a CursorLoader. toContentValues is the one model-to-row mapping, so updates and
 * inserts store the same columns, and AppCenterTable declares the AppCenter schema.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppCenterDataHelper extends BaseCacheDao {

    /**
     * A null network or category is reported and replaced with "", so the network and category
     * selection arguments used by every query, update and delete below are never null.
     */
    public AppCenterDataHelper(Context context, String cate) {
        super(context, cate);
        if (mNetwork == null) {
            TrackUtils.reportException("AppCenterDataHelper mNetwork is null");
            mNetwork = "";
        }
        if (mCategory == null) {
            TrackUtils.reportException("AppCenterDataHelper mCategory is null");
            mCategory = "";
        }
    }

    /**
     * Builds a full row for the model. Network and category come from this DAO, and json holds the
     * whole serialized model. The appId is stored both as "appId" and as the string "id". The
     * boolean flags isOpen, fIsBout and accessControl are written as 1 or 0.
     */
    private ContentValues toContentValues(PortalModel model) {
        ContentValues values = new ContentValues();
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", model.toJson());
        values.put("id", String.valueOf(model.getAppId()));
        values.put("appId", model.getAppId());
        values.put("appName", model.getAppName());
        values.put("appLogo", model.getAppLogo());
        values.put("packageName", model.getPackageName());
        values.put("appDldURL", model.getAppDldURL());
        values.put("webURL", model.getWebURL());
        values.put("appNote", model.getAppNote());
        values.put("appClientVersion", model.getAppClientVersion());
        values.put("appType", model.getAppType());
        values.put("versionUpdateTime", model.getVersionUpdateTime());
        values.put("deleted", model.isDeleted());
        values.put("appActionMode", model.getAppActionMode());
        values.put("portalType", model.getPortalType());
        values.put("pid", model.getPid());
        values.put("reqStatus", model.reqStatus);
        values.put("detailURL", model.getDetailURL());
        values.put("expUrl", model.getExpUrl());
        values.put("tagsStr", model.getTagsStr());
        values.put("fIsFree", model.FIsFree);
        values.put("isexpired", model.isExpired);
        values.put("isOrder", model.isOrder);
        values.put("infoUrlStr", model.infoUrlJson);
        values.put("isOpen", model.isOpen?1:0);
        values.put("fIsBout", model.fIsBout?1:0);
        values.put("isAuth", model.authType);
        values.put("domainName", model.domainName);
        values.put("accessControl", model.accessControl?1:0);
        values.put("accessControlIndexUrl", model.accessControlIndexUrl);
        values.put("canOpen", model.canOpen);
        values.put("orderUrl", model.orderUrl);
        values.put("orderState", model.orderState);
        values.put("remainDay", model.remainDay);
        values.put("isPersonal", model.isPersonal);
        values.put("openStatus", model.openStatus);
        values.put("FProfile", model.FProfile);
        return values;
    }

    /**
     * These are app ids from a PortalModelDao built with an empty category; saveAll marks any
     * incoming model whose appId is in this list.
     */
    private List<String> getExcludedAppIds() {
        PortalModelDao dao = new PortalModelDao("");
        return dao.findAllIds();
    }

    /**
     * Upserts the models, costing one findByAppId lookup per model. Existing rows are updated at
     * once, while new ones are gathered and inserted in a single call at the end. Null or empty
     * input does nothing. Example: for A, B and C where only B is stored and C is in the excluded
     * list, B is updated, then A and C are bulk-inserted with C carrying reqStatus 2.
     */
    public void saveAll(List<PortalModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
        List<String> excluded = getExcludedAppIds();
        for (PortalModel model : models) {
            PortalModel existed = findByAppId(model.getAppId());
            // The status is set before the branch, so both the update path and the insert path
            // store it.
            if (excluded != null && excluded.contains(model.getAppId())) {
                // 出现在排除列表中的应用标记为状态 2
                model.reqStatus = 2;
            }
            if (existed != null) {
                updateModel(model);
            } else {
                valuesList.add(toContentValues(model));
            }
        }
        // This call resolves to the ContentValues[] overload, not the List override below, so it
        // does not call back into saveAll. An empty array is passed when every model already
        // existed.
        bulkInsert(valuesList.toArray(new ContentValues[valuesList.size()]));
    }

    /**
     * Overwrites every mapped column of the rows matching this network, category and appId, and
     * returns the count the inherited update reports.
     */
    public int updateModel(PortalModel model) {
        ContentValues values = toContentValues(model);
        String selection = "network=? AND category=? AND appId= ?";
        String[] args = new String[]{mNetwork, mCategory, model.getAppId()};
        return update(values, selection, args);
    }

    /**
     * Returns the first row matching this network, category and appId. It returns null when there
     * is no match or the query gives no cursor, and the cursor is closed before returning.
     */
    public PortalModel findByAppId(String appId) {
        String selection = "network=? AND category=? AND appId= ?";
        String[] args = new String[]{mNetwork, mCategory, appId};
        Cursor cursor = query(null, selection, args, null);
        PortalModel forder = null;
        if (cursor != null && cursor.moveToFirst()) {
            forder = PortalModel.fromCursorIndex(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return forder;
    }


    /**
     * Routes generic bulk inserts through saveAll so they get the same upsert and exclusion
     * marking; the raw list must hold PortalModel items.
     */
    @Override
    public void bulkInsert(List objects) {
        saveAll(objects);
    }

    @Override
    public int delelteItem(Object o) {
        // Casting throws ClassCastException for anything other than a PortalModel.
        PortalModel model = (PortalModel) o;
        return deleteModel(model);
    }

    public int deleteModel(PortalModel model) {
        return 0;
    }

    @Override
    public int deleteAll() {
        // Deletes this network and category's rows straight from the database under DBLock,
        // instead of through the inherited delete that clearCategory uses.
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            return db.delete("AppCenter", "network=? AND category=?", new String[]{mNetwork, mCategory});
        }
    }

    @Override
    public int deleteMore(int deletedCount) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {

        return MelvenixProvider.appCenterUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // The subquery keeps only the lowest _id for each appId in this network and category, so
        // an app stored more than once appears only once. For example, rows _id 3 and 7 that both
        // have appId "x" yield only row 3. The arguments repeat because the outer filter and the
        // subquery each have two placeholders.
        String sql = "network=? AND category=? and _id in (select min(_id) from AppCenter where network=? AND category=? group by appId)";
        String[] args = new String[]{mNetwork, mCategory, mNetwork, mCategory};
        return new CursorLoader(getContext(), getContentUri(), null, sql, args, null);
    }

    @Override
    public Object query(String key) {
        // The key is treated as an appId.
        return findByAppId(key);
    }

    @Override
    public int update(Object o) {
        PortalModel model = (PortalModel) o;
        return updateModel(model);
    }

    /**
     * Reads every row of this network and category in cursor order, and returns an empty list, not
     * null, when nothing matches.
     */
    public List<PortalModel> queryAll() {
        List<PortalModel> list = new ArrayList<PortalModel>();
        String selection = "network=? AND category=?";
        String[] args = new String[]{mNetwork, mCategory};
        Cursor cursor = query(null, selection, args, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PortalModel post = PortalModel.fromCursorIndex(cursor);
                list.add(post);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public int clearCategory() {
        String selection = "network=? AND category=?";
        String[] args = new String[]{mNetwork, mCategory};
        // Removes the same rows as deleteAll, but through the inherited delete.
        return delete(selection, args);
    }

    /**
     * Schema of the AppCenter table; the flags that toContentValues writes as 1 or 0 are declared
     * INTEGER here.
     */
    public static final class AppCenterTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable(
                "AppCenter").addColumn("appId", ColumnDef.ColumnType.TEXT)
                .addColumn("appName", ColumnDef.ColumnType.TEXT)
                .addColumn("appLogo", ColumnDef.ColumnType.TEXT)
                .addColumn("packageName", ColumnDef.ColumnType.TEXT)
                .addColumn("appDldURL", ColumnDef.ColumnType.TEXT)
                .addColumn("webURL", ColumnDef.ColumnType.TEXT)
                .addColumn("appNote", ColumnDef.ColumnType.TEXT)
                .addColumn("appClientVersion", ColumnDef.ColumnType.TEXT)
                .addColumn("appType", ColumnDef.ColumnType.INTEGER)
                .addColumn("versionUpdateTime", ColumnDef.ColumnType.TEXT)
                .addColumn("deleted", ColumnDef.ColumnType.INTEGER)
                .addColumn("appActionMode", ColumnDef.ColumnType.INTEGER)
                .addColumn("portalType", ColumnDef.ColumnType.INTEGER)
                .addColumn("pid", ColumnDef.ColumnType.TEXT)
                .addColumn("reqStatus", ColumnDef.ColumnType.INTEGER)
                .addColumn("detailURL", ColumnDef.ColumnType.TEXT)
                .addColumn("expUrl", ColumnDef.ColumnType.TEXT)
                .addColumn("tagsStr", ColumnDef.ColumnType.TEXT)
                .addColumn("fIsFree", ColumnDef.ColumnType.INTEGER)
                .addColumn("isOrder", ColumnDef.ColumnType.INTEGER)
                .addColumn("isexpired", ColumnDef.ColumnType.INTEGER)
                .addColumn("infoUrlStr", ColumnDef.ColumnType.TEXT)
                .addColumn("isOpen", ColumnDef.ColumnType.INTEGER)
                .addColumn("fIsBout", ColumnDef.ColumnType.INTEGER)
                .addColumn("isAuth", ColumnDef.ColumnType.INTEGER)
                .addColumn("domainName", ColumnDef.ColumnType.TEXT)
                .addColumn("accessControl", ColumnDef.ColumnType.INTEGER)
                .addColumn("accessControlIndexUrl", ColumnDef.ColumnType.TEXT)
                .addColumn("canOpen", ColumnDef.ColumnType.INTEGER)
                .addColumn("orderUrl", ColumnDef.ColumnType.TEXT)
                .addColumn("orderState", ColumnDef.ColumnType.INTEGER)
                .addColumn("remainDay", ColumnDef.ColumnType.INTEGER)
                .addColumn("isPersonal", ColumnDef.ColumnType.INTEGER)
                .addColumn("openStatus", ColumnDef.ColumnType.INTEGER)
                .addColumn("FProfile", ColumnDef.ColumnType.TEXT);

    }
}

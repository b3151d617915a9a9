/*
 * Manages the recommend_portalmodel cache table for the current user's network. The only
 * operation, deleteAll, holds MelvenixDbManager.DBLock, runs the schema's createTable on the
 * writable database, and then removes the rows for that network.
 */
package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.tencent.wcdb.database.SQLiteDatabase;

public class RecommendPortalDao extends BaseDao<PortalModel> {

    public RecommendPortalDao(String category) {
        super(category);
        mNetwork = CurrentUser.get().open_eid;
    }

    /**  删除全部推荐应用数据   */
    public int deleteAll() {

        synchronized (MelvenixDbManager.DBLock) {
            try {
                SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
                // createTable runs on the same database handle just before the delete.
                RecommendPortalTable.TABLE.createTable(db);
                // Matches on network only, so rows for every category are removed.
                return db.delete("recommend_portalmodel", "network=?", new String[]{mNetwork});
            } catch (Exception e) {
            }
        }
        // Reached when any exception is thrown inside the block; the caller then sees 0, the same
        // result as when nothing was deleted.
        return 0;
    }

    public static final class RecommendPortalTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("recommend_portalmodel")
                .addColumn("portal_type", ColumnType.INTEGER);
    }
}

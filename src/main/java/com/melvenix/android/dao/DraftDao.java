/*
 * Stores and reads status drafts in the "status_draft" table, scoped to the current user's
 * open_eid held in mNetwork and the inherited mCategory. Inserts keep the status id and creation
 * time as separate columns next to the draft's JSON, so deletes and lookups can filter on them
 * without parsing the JSON.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.domain.Draft;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DraftDao extends BaseDao<Draft> {

    /**
     * mNetwork is read from CurrentUser once, here, so a later change of the current user is not
     * seen by an existing instance.
     */
    public DraftDao() {
        super("");
        mNetwork = CurrentUser.get().open_eid;
    }

    public static final class DraftTable implements TableColumns {

        public static final TableSchema TABLE = new CacheTable("status_draft")
                .addColumn("status_id", ColumnDef.ColumnType.TEXT)
                .addColumn("status_create", ColumnDef.ColumnType.INTEGER);
    }

    /**
     * Network and category come from this instance rather than the draft, so a draft is only found
     * again by a DAO with the same scope.
     */
    private ContentValues toContentValues(Draft draft) {
        final ContentValues value = new ContentValues();
        value.put("network", mNetwork);
        value.put("category", mCategory);
        value.put("status_id", draft.getStatusId());
        value.put("status_create", draft.getCreateAt());
        value.put("json", draft.toJson());
        return value;
    }

    /**
     * A row matches only when its creation time equals draft.getCreateAt() and its status id
     * equals the statusId argument. The draft's own status id is not consulted. DBLock serializes
     * the delete with other code holding that lock.
     */
    public int deleteDraft(final String statusId, final Draft draft) {
        synchronized (MelvenixDbManager.DBLock) {
            final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            return db.delete("status_draft", "network=? AND category=? AND status_create=? AND status_id=?", new String[] { mNetwork,
                    mCategory, String.valueOf(draft.getCreateAt()), statusId });
        }

    }

    public long insertDraft(final Draft draft) {
        return insert("status_draft", toContentValues(draft));
    }

    /**
     * The result is never null: a null or empty cursor yields an empty list, and the cursor is
     * closed in both cases.
     */
    public List<Draft> getDraftsByStatus(final String statusId) {
        final List<Draft> list = new ArrayList<Draft>();
        final Cursor cursor = queryTable("status_draft", null, "network=? AND category=? AND status_id=?", new String[] { mNetwork, mCategory,
                statusId }, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(Draft.fromCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

}

/*
 * Reads and clears reminder rows in the "signreminderinfos" table, scoped by the inherited
 * mNetwork and mCategory. The schema declares isremind, remindTime and remindDays. The class
 * offers a bulk delete and a bulk read only. The delete holds MelvenixDbManager.DBLock.
 */
package com.galvonex.checkin.dao;

import com.melvenix.android.dao.BaseDao;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.tencent.wcdb.Cursor;
import com.galvonex.checkin.domain.SignReminderInfo;

import java.util.ArrayList;
import java.util.List;

public class SignReminderDao extends BaseDao<SignReminderInfo> {

    public SignReminderDao(String network) {
        super(network);
    }

    public static final class SignReminderTable implements TableColumns {

        public static final TableSchema TABLE = new CacheTable("signreminderinfos")
                .addColumn("isremind", ColumnDef.ColumnType.INTEGER)
                .addColumn("remindTime", ColumnDef.ColumnType.TEXT)
                .addColumn("remindDays", ColumnDef.ColumnType.TEXT);
    }

    /**
     * Returns the number of rows removed; rows belonging to other networks or categories are not
     * touched.
     */
    public int deleteAll() {
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper()
                    .getWritableDatabase().delete("signreminderinfos",
                            "network=? AND category=?",
                            new String[]{mNetwork, mCategory});
        }
    }

    public List<SignReminderInfo> queryAll() {
        List<SignReminderInfo> list = new ArrayList<>();

        Cursor c = queryTable("signreminderinfos", null,
                "network=? AND category=?",
                new String[]{mNetwork, mCategory},
                null);
        // A null cursor or an empty result gives an empty list; errors thrown by
        // SignReminderInfo.fromCursor are not caught here and reach the caller.
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                list.add(SignReminderInfo.fromCursor(c));
            }
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
}

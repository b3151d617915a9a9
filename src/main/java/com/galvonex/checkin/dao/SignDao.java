/*
 * Caches sign records in the "signs" table, scoped by the inherited mNetwork and mCategory. Each
 * row keeps the record's JSON and its epoch-millisecond time as text. loadTodaySigns first deletes
 * rows from other local days, then reads today's rows newest first. bulkInsert replaces rows by
 * id. Direct writes hold MelvenixDbManager.DBLock.
 */
package com.galvonex.checkin.dao;

import android.content.ContentValues;

import com.melvenix.android.dao.BaseDao;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.tencent.wcdb.Cursor;
import com.galvonex.checkin.domain.Sign;

import java.util.ArrayList;
import java.util.List;

public class SignDao extends BaseDao<Sign> {
    public SignDao(String network) {
        super(network);
    }

    /**
     * Only dateTime is declared here; toValues also writes id, network, category and json.
     */
    public static final class SignTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("signs")
                .addColumn("dateTime", ColumnDef.ColumnType.TEXT);
    }

    public List<Sign> loadTodaySigns() {
        // Pruning runs before the read, so after each load the table holds only the current local
        // day's records for this network and category.
        deleteStaleSigns();
        List<Sign> signs = new ArrayList<>();
        // dateTime holds milliseconds, so it is divided by 1000 before 'unixepoch' reads it as
        // seconds; for example, 90000000 becomes 90000 seconds, or 25 hours after the epoch. Its
        // local-day string is then compared with today's local date.
        Cursor c = queryTable("signs", null,
                "network=? AND category=? AND strftime('%Y-%m-%d',datetime(dateTime/1000,'unixepoch','localtime')) = date('now','localtime')",
                new String[]{mNetwork, mCategory},
                "dateTime DESC");
        // A null cursor or an empty result gives an empty list.
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                signs.add(Sign.fromCursor(c));
            }
        }
        if (c != null) {
            c.close();
        }
        return signs;
    }

    public void bulkInsert(List<Sign> signs) {
        // The list itself must not be null; null entries are skipped.
        for (Sign sign : signs) {
            if (sign == null) {
                continue;
            }
            // Delete-then-insert per id makes this a replace, so a record whose id appears twice
            // in the list ends up as a single row holding the later entry.
            deleteSign(sign.id);
            insertSign(sign);
        }
    }

    private void deleteStaleSigns() {
        synchronized (MelvenixDbManager.DBLock) {
            MelvenixDbManager.getHelper().getWritableDatabase().delete(
                    "signs",
                    "network=? AND category=? AND strftime('%Y-%m-%d',datetime(dateTime/1000,'unixepoch','localtime')) <> date('now','localtime')",
                    new String[]{mNetwork, mCategory});
        }
    }


    public void insertSign(Sign sign) {
        synchronized (MelvenixDbManager.DBLock) {
            MelvenixDbManager.getHelper().getWritableDatabase().insert(
                    "signs",
                    null,
                    toValues(sign));
        }
    }

    public int deleteSign(String id) {
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper()
                    .getWritableDatabase()
                    .delete("signs",
                            "network=? AND category=? AND id= ?",
                            new String[]{mNetwork, mCategory, id});
        }
    }

    private ContentValues toValues(Sign sign) {
        ContentValues values = new ContentValues();
        values.put("id", sign.id);
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", sign.toJson());
        // Stored as the decimal string of the millisecond value; SQLite converts it back to a
        // number for the dateTime/1000 arithmetic in the queries.
        values.put("dateTime", String.valueOf(sign.datetime));
        return values;
    }

}

/*
 * Stores offline sign records in the "signsoffline" table, scoped by the inherited mNetwork and
 * mCategory. Each row carries the record's id, its JSON and a saveDate string used for per-day
 * lookups. Reads catch and log exceptions, so callers get a partial list or null instead of an
 * exception, and every cursor is closed in finally. Direct writes hold MelvenixDbManager.DBLock.
 */
package com.galvonex.checkin.dao;

import android.content.ContentValues;

import com.melvenix.android.dao.BaseDao;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.tencent.wcdb.Cursor;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignOfflineDao extends BaseDao<DataSignInfoOffLine> {

    public SignOfflineDao(String network) {
        super(network);
    }

    public static final class SignOfflineTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("signsoffline")
                .addColumn("saveDate", ColumnDef.ColumnType.TEXT);
    }

    /**
     * A plain insert; unlike SignDao.bulkInsert, no delete by id runs first.
     */
    public void insertOffline(DataSignInfoOffLine offline) {
        synchronized (MelvenixDbManager.DBLock) {
            MelvenixDbManager.getHelper().getWritableDatabase().insert(
                    "signsoffline",
                    null,
                    toValues(offline));
        }
    }

    public List<DataSignInfoOffLine> queryOfflineByDate(Date date) {
        List<DataSignInfoOffLine> offlines = new ArrayList<>();
        Cursor c = queryTable("signsoffline", null,
                "network=? AND category=? AND saveDate=?",
                new String[]{mNetwork, mCategory, DateUtils.formatDate(date, DateUtils.DATE_FORMAT)},
                null);
        // If decoding fails partway, the rows read so far are kept and returned, the error is
        // logged, and the cursor is still closed.
        try {
            while (c != null && c.moveToNext()) {
                offlines.add(DataSignInfoOffLine.fromCursor(c));
            }
        } catch (Exception e) {
            Logger.e("SignOfflineDaoHelper", e.getMessage());
        } finally {
            CursorUtils.close(c);
        }
        return offlines;
    }

    public DataSignInfoOffLine queryOfflineById(String id) {
        Cursor c = queryTable("signsoffline", null,
                "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory, id},
                null);
        try {
            // Only the first matching row is decoded; null is returned when there is no match, the
            // cursor is null, or decoding throws.
            if (c != null && c.moveToFirst()) {
                return DataSignInfoOffLine.fromCursor(c);
            }
        } catch (Exception e) {
            Logger.e("SignOfflineDaoHelper", e.getMessage());
        } finally {
            CursorUtils.close(c);
        }
        return null;
    }


    /**
     * Returns the number of rows removed, which is 0 when the id is absent.
     */
    public int deleteOfflineById(String id) {
        synchronized (MelvenixDbManager.DBLock) {
            return MelvenixDbManager.getHelper()
                    .getWritableDatabase()
                    .delete("signsoffline",
                            "network=? AND category=? AND id= ?",
                            new String[]{mNetwork, mCategory, id});
        }
    }

    private ContentValues toValues(DataSignInfoOffLine offLineInfo) {
        ContentValues values = new ContentValues();
        values.put("id", offLineInfo.id);
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", offLineInfo.toJson());
        // saveDate is taken from the object as it is; the current date is not filled in here.
        values.put("saveDate", offLineInfo.saveDate);
        return values;
    }
}

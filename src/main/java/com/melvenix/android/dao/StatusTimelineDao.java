/*
 * Caches timeline statuses in "status_timeline" with their JSON and send_status. Each row is
 * scoped by mNetwork and by the ordinal of the TimelineType given at construction. saveAll first
 * drops this scope's rows with send_status 2, then updates statuses already stored with sendStatus
 * reset to 0 and bulk-inserts the rest. deleteMore trims the scope to its newest ids.
 * getCursorLoader exposes the scope's rows through the provider URI, newest id first, except for
 * hotsTimeline, which is given no sort order.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.Status;
import com.melvenix.android.emoji.TimelineType;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.galvonex.utils.Logger;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StatusTimelineDao extends BaseCacheDao {

  /**
   * The category column stores this enum's ordinal, so stored rows are tied to the enum's
   * declaration order.
   */
  private TimelineType category;
  
  protected StatusTimelineDao(Context context, TimelineType category) {
    super(context);
    this.category = category;
  }
  

  @Override
  protected Uri getContentUri() {
    return MelvenixProvider.statusUri;
  }


  public static final class StatusTimelineTable implements TableColumns {
    public static final TableSchema TABLE = new CacheTable("status_timeline")
        .addColumn("send_status", ColumnDef.ColumnType.INTEGER);
  }

  @Override
  public CursorLoader getCursorLoader() {
    Logger.debug("DB", "getCursorLoader");
    if(category.equals(TimelineType.hotsTimeline)){
        return new CursorLoader(getContext(), getContentUri(), null,
                "network=? AND category=?", new String[] {
                    mNetwork, String.valueOf(category.ordinal()) }, null);        
    }else{
      return new CursorLoader(getContext(), getContentUri(), null,
              "network=? AND category=?", new String[] {
                  mNetwork, String.valueOf(category.ordinal()) }, "id DESC");
    }
          
  }

  private ContentValues toContentValues(Status status) {
    final ContentValues value = new ContentValues();
    value.put("id", status.getId());
    value.put("network", mNetwork);
    value.put("category", category.ordinal());
    value.put("send_status", status.sendStatus);
    value.put("json", status.toJson());
    return value;
  }

  /**
   * Each status costs one lookup by id, and found ones are updated one by one; only unseen ones
   * are batched.
   */
  public void saveAll(final List<Status> statusList) {
    deleteSent();

    List<ContentValues> valuesArray = new ArrayList<ContentValues>();
    for (final Status status : statusList) {
      if (getStatus(status.getId()) != null) {
        status.sendStatus = 0;
        updateStatus(status);
      } else {
        valuesArray.add(toContentValues(status));
      }
    }

    // This resolves to the ContentValues[] overload, not the List override below, which would call
    // saveAll again.
    bulkInsert(valuesArray.toArray(new ContentValues[valuesArray.size()]));
  }

  @Override
  public int update(Object item) {
    return updateStatus((Status) item);
  }

  public int updateStatus(Status status) {
    Logger.debug("DB", "update " + status.id);
    return update(toContentValues(status), "network=? AND category=? AND id= ?", new String[] { mNetwork,
        String.valueOf(category.ordinal()), status.id });
  }

  @Override
  public void bulkInsert(List instances) {
    saveAll(instances);
  }

  @Override
  public int delelteItem(Object key) {
    return deleteStatus((Status) key);
  }

  public int deleteStatus(Status status) {
    return delete("id=?", new String[] { status.getId() });
  }

  @Override
  public Object query(String key) {
    return getStatus(key);
  }
  

  /**
   * Returns null when no row with this id exists in the scope.
   */
  public Status getStatus(String id){
    Logger.debug("DB", "query " + id);

    Cursor c = query(null, "network=? AND category=? AND id= ?", new String[] { mNetwork, String.valueOf(category.ordinal()),
        id }, null);
    Status status = null;
    if (c != null && c.moveToFirst()) {
      status = Status.fromCursorWithoutCache(c);
    }
    c.close();
    return status;            

  }

  public int deleteSent() {
    int count = 0;
    synchronized (MelvenixDbManager.DBLock) {
      final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
      count = db.delete("status_timeline", "network=? AND category=? AND send_status=?", new String[] {
          mNetwork, String.valueOf(category.ordinal()),
          String.valueOf(2) });
    }
    return count;
  }

  @Override
  public int deleteAll() {
    Logger.debug("DB", "deleteAll ");
    int count = 0;
    synchronized (MelvenixDbManager.DBLock) {
      final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
      count = db.delete("status_timeline", "network=? AND category=?", new String[] { mNetwork,
          String.valueOf(category.ordinal()) });
    }
    return count;
  }

  /**
   * Keeps the newest count rows of the scope by id. The query fetches the count newest ids, and
   * the last of them is the cut-off, so everything with a smaller id is deleted. Example: with
   * count 3 and ids 10, 9, 8, 7, 5, the cut-off is 8 and ids 7 and 5 are deleted. With fewer than
   * count rows, getCount differs from count and nothing is deleted.
   */
  @Override
  public int deleteMore(int count) {
    Logger.debug("DB", "deleteMore count = " + count);

    int deletedCount = 0;
    // A count below 1 returns 0 before any query runs.
    if (count < 1) {
      return deletedCount;
    }

    String lastId = null;
    final String rawSql = "select id,network,category from status_timeline where network=? AND category=? order by ID DESC limit "
        + count;
    synchronized (MelvenixDbManager.DBLock) {
      final SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
      final Cursor cursor = db.rawQuery(rawSql, new String[] { mNetwork,
          String.valueOf(category.ordinal()) });
      if (cursor != null && cursor.getCount() == count && cursor.moveToLast()) {
        lastId = cursor.getString(0);
      }
      cursor.close();
      if (lastId != null) {
        deletedCount = db.delete("status_timeline",
            "network=? AND category=? AND id<?", new String[] { mNetwork,
                String.valueOf(category.ordinal()), lastId });
      }
    }
    return deletedCount;
  }

}

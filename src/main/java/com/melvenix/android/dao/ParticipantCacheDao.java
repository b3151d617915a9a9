/*
 * Records which people belong to which chat groups as groupId and personId pairs in
 * ParticipantCacheItem. replaceParticipants rewrites each group's membership in one transaction,
 * deleteParticipantsInGroup removes chosen members, and queryGroupIdsByPersonIds finds the groups
 * that contain any of a set of people. These three work on database handles from MelvenixDbManager
 * or StoreManager directly rather than through the content URI. The generic base-class overrides
 * cast to Person and forward.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ParticipantCacheDao extends BaseCacheDao {
    private boolean melvenixMode = false;

    public ParticipantCacheDao(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        // Defaults to XTMelvenixProvider unless setMelvenixMode(true) was called.
        return melvenixMode ? MelvenixProvider.outParticipantUri : XTMelvenixProvider.PARTICIPANT_URI;
    }

    public int updateParticipant(Person person) {
        return 0;
    }

    /**
     * 根据人员id查找所在群id
     */
    public static List<String> queryGroupIdsByPersonIds(List<String> personIds) {
        // Returns null when the input is null or empty, when quoting yields nothing, or when no
        // row matches; otherwise each matching group id appears once.
        List<String> groupIds = null;
        if (personIds != null && !personIds.isEmpty()) {
            // Ids are quoted and spliced into the SQL text rather than bound as arguments, so a
            // list of any length fits in one IN clause.
            String ids = ListUtils.toQuotedList(personIds);
            if (TextUtils.isEmpty(ids)) {
                return null;
            }
            // GROUP BY groupId collapses duplicates, so a group holding two of the given people is
            // returned once.
            String s = " personId in (" + ids + ") group by groupId";
            String sql = "SELECT" + " groupId" + " FROM ParticipantCacheItem WHERE " + s;
            Logger.info("XTParticipantDataHelper", "queryGroupIdByPersonIds-> " + sql);
            // Reads from the StoreManager database, not the per-group database the delete and
            // replace methods pick from MelvenixDbManager.
            Cursor cursor = StoreManager.getDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupIds = new ArrayList<String>();
                String id = null;
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    id = cursor.getString(0);
                    // Rows whose groupId is null are left out of the result.
                    if (null != id)
                        groupIds.add(id);
                }
            }
            cursor.close();
        }
        return groupIds;
    }

    /**
     * 删除群中人员
     */
    public static void deleteParticipantsInGroup(List<String> list, String groupId) {
        // Null or empty list does nothing. groupId both selects the database and is the bound
        // filter, while the person ids go in as quoted literals.
        if (list != null && !list.isEmpty()) {
            String s = ListUtils.toQuotedList(list);
            if (TextUtils.isEmpty(s)) {
                return;
            }
            String personIdCondition = " personId in (" + s + ")";
            MelvenixDbManager.getDatabase(groupId, true).delete("ParticipantCacheItem",
                    "groupId=? and " + personIdCondition, new String[]{groupId});
        }
    }

    /**
     * 更新群参与者
     */
    public void replaceParticipants(List<ChatGroup> list) {
        // The list itself must not be null. A group with an empty, non-null participant list is
        // skipped and keeps its stored members, whereas a null participant list still deletes all
        // of that group's rows and inserts none.
        for (ChatGroup group : list) {
            if (null != group.paticipantIds && group.paticipantIds.size() == 0) {
                continue;
            }
            SQLiteDatabase db = MelvenixDbManager.getDatabase(group.groupId, true);
            try {
                // The delete and inserts share one transaction; setTransactionSuccessful is
                // reached only when no exception is thrown, otherwise endTransaction rolls back
                // and the previous membership stays.
                db.beginTransaction();
                db.delete("ParticipantCacheItem", "groupId=?", new String[]{group.groupId});
                if (group.paticipantIds != null) {
                    for (String personId : group.paticipantIds) {
                        ContentValues values = new ContentValues();
                        values.put("groupId", group.groupId);
                        values.put("personId", personId);
                        // For a group whose id ChatGroup.isExtGroupByGroupId accepts, a
                        // participant id it does not also accept is logged and not inserted.
                        if (ChatGroup.isExtGroupByGroupId(group.groupId) && !ChatGroup.isExtGroupByGroupId(personId)) {
                            Logger.error("ParticipantCacheItem", "Helper外部组参与人不插入内部人员");
                            continue;
                        }
                        db.insert("ParticipantCacheItem", null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                try {
                    // Runs in finally, so each group's transaction is ended before the next group
                    // starts; a failure here is only logged.
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.error("XTParticipantDataHelper", e.getMessage());
                }
            }
        }
    }

    @Override
    public void bulkInsert(List list) {

    }

    @Override
    public int delelteItem(Object item) {
        return deleteParticipant((Person) item);
    }

    public int deleteParticipant(Person t) {
        return 0;
    }

    @Override
    public int update(Object item) {
        return updateParticipant((Person) item);
    }

    @Override
    public Object query(String key) {
        return queryParticipant(key);
    }

    public Person queryParticipant(String key) {
        return null;
    }

    /**
     * No unique constraint on the groupId and personId pair, so each insert adds a row;
     * replaceParticipants clears a group's rows before inserting.
     */
    public static final class ParticipantCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("ParticipantCacheItem")
                .addColumn("groupId", ColumnType.TEXT)
                .addColumn("personId", ColumnType.TEXT);
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int deleteCount) {
        return 0;
    }

    /**
     * Switches getContentUri to MelvenixProvider; affects only later calls.
     */
    public void setMelvenixMode(boolean melvenixMode) {
        this.melvenixMode = melvenixMode;
    }
}

package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.ParticipantCacheDao;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Participants of a group, one row per groupId and personId.
 */
public class ParticipantCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

    @Override
    public String getCreateSQL() {
        return ParticipantCacheDao.ParticipantCacheTable.TABLE.getSQL();
    }

    @Override
    public String getStoreName() {
        return ParticipantCacheDao.ParticipantCacheTable.TABLE.getTableName();
    }

    /**
     * 更新群参与者: the group's rows are replaced by the given persons
     */
    public static void updateGroupParticipant(String groupId, List<Person> persons) {
        if (persons == null) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (Person p : persons) {
            if (p != null && p.id != null) {
                ids.add(p.id);
            }
        }
        updateGroupParticipantByIds(groupId, ids);
    }

    /**
     * 更新群参与者: the group's rows are replaced by the given person ids, in one transaction
     */
    public static void updateGroupParticipantByIds(String groupId, List<String> personIds) {
        if (groupId == null || personIds == null) {
            return;
        }
        SQLiteDatabase db = MelvenixDbManager.getDatabase(groupId, true);
        try {
            db.beginTransaction();
            db.delete(DUMY.getStoreName(), "groupId=?", new String[]{groupId});
            for (String personId : personIds) {
                // an external group keeps only external participants, as in ParticipantCacheDao
                if (ChatGroup.isExtGroupByGroupId(groupId) && !ChatGroup.isExtGroupByGroupId(personId)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("groupId", groupId);
                values.put("personId", personId);
                db.insert(DUMY.getStoreName(), null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}

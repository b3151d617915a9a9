/*
 * Keeps a table of recently used contacts, one row per personId with its lastUseTime, and turns it
 * back into Person objects. insertOrUpdateByPersons maps persons to rows, and insertOrUpdate
 * writes them in one transaction, updating by personId before falling back to insert.
 * getRecentContactPersons fills the table from Cache.getRecentPersons while a UserPrefs flag is
 * unset, then sets the flag. It reads through getAllRecentContactPersons, which takes the 50
 * newest ids and loads each person from PersonDataHelper.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.meeting.common.notification.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentContactCacheItem extends StoreRecord {

	public static final RecentContactCacheItem DUMY = new RecentContactCacheItem();

    @Override
    public String getCreateSQL() {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE TABLE ").append("RecentContactCacheItem").append("(");
        createTableSql.append("personId VARCHAR ,");
        createTableSql.append("lastUseTime VARCHAR )");
        return createTableSql.toString();
    }

    @Override
    public String getPostCreatSQL() {
        StringBuilder indexSql = new StringBuilder();
        // The unique index allows at most one row per personId, which is why insertOrUpdate tries
        // an update before inserting.
        indexSql.append("CREATE UNIQUE INDEX if not exists ").append("RecentContactCacheItem").append("_PID ON ").append("RecentContactCacheItem").append("(personId);");
        return indexSql.toString();
    }


	public static void insertOrUpdate(List<ContentValues> values) {

		if (values == null || values.size() == 0) {
			return;
		}
		SQLiteDatabase db = StoreManager.getDatabase();
		try {
			db.beginTransaction();
			for (ContentValues contentValues : values) {
				// An update that matches no row returns 0, so the id is new and is inserted. For a
				// batch with an existing id A and a new id B, A's lastUseTime is overwritten and B
				// gets a row.
				int count = db.update("RecentContactCacheItem", contentValues, "personId=?", new String[] {contentValues.getAsString("personId")});
				if (count == 0) {
					db.insert("RecentContactCacheItem", null, contentValues);
				}
				
			}
			// Reached only if every row was written; if any call throws, endTransaction rolls back
			// the whole batch.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			db.endTransaction();
		}
	}
	public static void insertOrUpdateByPersons(List<Person> personList) {

		if (personList != null && !personList.isEmpty()) {
			List<ContentValues> values = new ArrayList<ContentValues>();
			for (int i = 0; i < personList.size(); i++) {
				Person person = personList.get(i);
				// Null entries are skipped, so the batch can be shorter than the list.
				if (person != null) {
					ContentValues v = new ContentValues();
					v.put("personId", person.id);
					v.put("lastUseTime", person.lastUseTime);
					values.add(v);
				}
			}
			insertOrUpdate(values);
		}
	}
	
	public static List<Person> getRecentContactPersons(boolean withExt){
		if(UserPrefs.isUseNewRecentContactTable()){
			return getAllRecentContactPersons(withExt);
		} else {
			// The old recent list, with duplicates removed, is copied in before the read, and the
			// flag is set afterwards so later calls go straight to the table.
			insertOrUpdateByPersons(ContactHelper.removeDuplicates(Cache.getRecentPersons(true)));
			List<Person> persons = getAllRecentContactPersons(withExt);
			UserPrefs.setUseNewRecentContactTable(true);
			return persons;
		}
	}
	
	public static List<Person> getAllRecentContactPersons(boolean withExt) {
        Cursor cursor = null;
        List<Person> persons = null;
        try {
            // Rows without lastUseTime are skipped; the rest are sorted descending as text, since
            // the column is VARCHAR, and capped at 50.
            cursor = StoreManager.getDatabase().query("RecentContactCacheItem", null, "lastUseTime is not null", null, null, null, "lastUseTime DESC limit " + 50);
            if ((cursor != null) && cursor.moveToFirst()) {
                int count = cursor.getCount();
                List<String> personIds = new ArrayList<String>();
                persons = new ArrayList<Person>();
                for (int i = 0; i < count; i++) {
                    personIds.add(cursor.getString(cursor.getColumnIndex("personId")));
                    cursor.moveToNext();
                }
                if (personIds != null && !personIds.isEmpty()) {
                    for (int i = 0; i < personIds.size(); i++) {
                        String pid = personIds.get(i);
                        // With withExt every stored id is looked up; otherwise empty ids and ids
                        // ending in ServerConfig.extSuffix are dropped. Ids that PersonDataHelper
                        // cannot resolve are left out either way.
                        if(withExt){
                        	Person person = PersonDataHelper.getInstance().getByPersonId(pid);
                        	if(null != person){
                        		persons.add(person);
                        	}
                        } else {
                        	if(!TextUtils.isEmpty(pid) && !pid.endsWith(ServerConfig.extSuffix)){
                        		Person person = PersonDataHelper.getInstance().getByPersonId(pid);
                        		if(null != person){
                        			persons.add(person);
                        		}
                        	}
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        // Null when no row matched or the query threw; otherwise a list that may still be empty.
        return persons;
    }

}

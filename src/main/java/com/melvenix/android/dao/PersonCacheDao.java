/*
 * Caches contact persons in the XTContactExtPersonCacheItem table and converts between Person
 * objects and its rows. toContentValues flattens a Person and derives the sortLetter and
 * sortLetterSort grouping keys from contactNamePY, or from a pinyin of the name. parsePerson
 * rebuilds a Person from a cursor and also decodes the company JSON object and the menu JSON
 * array. bulkUpsert writes rows in one transaction keyed on defaultPhone, then notifies the
 * contact person URI. queryAll and getSortLetters read only rows with ctFlag=1 and
 * contactUserStatus 'ACTIVE'. deleteAll alone bypasses PlainDatabase.
 */
package com.melvenix.android.dao;

import static com.melvenix.android.util.StringUtils2.isBlank;
import static com.melvenix.android.util.StringUtils2.isEmpty;
import static com.melvenix.android.util.StringUtils2.nullToEmpty;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.galvonex.database.DbOperations;
import com.galvonex.database.PlainDatabase;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCacheDao {
	private static final String TAG = PersonCacheDao.class.getSimpleName();
	/**
	 * Created lazily by getInstance. The DAO keeps no per-call state, so all callers share the one
	 * instance.
	 */
	private static PersonCacheDao sInstance = null;

	private PersonCacheDao() {
	}

	/**
	 * The outer null test skips the lock after the first call. The inner test stops two threads
	 * that both saw null from each building an instance.
	 */
	public static PersonCacheDao getInstance() {
		if (sInstance == null) {
			synchronized (PersonCacheDao.class) {
				if (sInstance == null) {
					sInstance = new PersonCacheDao();
				}
			}
		}
		return sInstance;
	}

	/**
	 * defaultPhone is NOT NULL and is the key that bulkUpsert and updatePerson use to find an
	 * existing row. share and subscribe default to 1, while fold, reply, canUnsubscribe and
	 * manager default to 0.
	 */
	public static final class PersonCacheTable implements TableColumns {
		public static final TableSchema TABLE = new CacheTable(
				"XTContactExtPersonCacheItem")
				.addColumn("personId", ColumnType.TEXT)
				.addColumn("wbUserId", ColumnType.TEXT)
				.addColumn("name", ColumnType.TEXT)
				.addColumn("pinyin", ColumnType.TEXT)
				.addColumn("share", ColumnType.INTEGER, "NOT NULL DEFAULT 1")
				.addColumn("defaultPhone", ColumnType.TEXT, "NOT NULL")
				.addColumn("department", ColumnType.TEXT)
				.addColumn("jobTitle", ColumnType.TEXT)
				.addColumn("photoId", ColumnType.TEXT)
				.addColumn("photoUrl", ColumnType.TEXT)
				.addColumn("lastUseTime", ColumnType.TEXT)
				.addColumn("hasOpened", ColumnType.INTEGER)
				.addColumn("subscribe", ColumnType.INTEGER, "NOT NULL DEFAULT 1")
				.addColumn("fold", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("reply", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("canUnsubscribe", ColumnType.INTEGER,
						"NOT NULL DEFAULT 0").addColumn("menu", ColumnType.TEXT)
				.addColumn("manager", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
				.addColumn("note", ColumnType.TEXT)
				.addColumn("status", ColumnType.INTEGER)
				.addColumn("activeTime", ColumnType.TEXT)
				.addColumn("greeted", ColumnType.INTEGER)
				.addColumn("oid", ColumnType.TEXT).addColumn("eid", ColumnType.TEXT)
				.addColumn("contact2", ColumnType.TEXT)
				.addColumn("parttimejob", ColumnType.TEXT)
				.addColumn("sychFlag", ColumnType.INTEGER)
				.addColumn("clientId", ColumnType.TEXT)
				.addColumn("extstatus", ColumnType.INTEGER)
				.addColumn("gender",ColumnType.INTEGER)
				.addColumn("friendRemarks", ColumnType.TEXT)
				.addColumn("remindRegisterTime", ColumnType.TEXT)
				.addColumn("remark_name", ColumnType.TEXT)
                .addColumn("remark_companyname", ColumnType.TEXT)
                .addColumn("remark", ColumnType.TEXT)
                .addColumn("company", ColumnType.TEXT)
				.addColumn("work_status",ColumnType.TEXT)
				.addColumn("ctFlag",ColumnType.INTEGER)
				.addColumn("contactName",ColumnType.TEXT)
				.addColumn("sortLetter", ColumnType.TEXT)
                .addColumn("contactNamePY", ColumnType.TEXT)
                .addColumn("contactUserStatus", ColumnType.TEXT)
                .addColumn("sortLetterSort", ColumnType.TEXT);
	}

	private DbOperations getDatabase() {
		return PlainDatabase.getInstance();
	}

	/**
	 * Most text fields pass through nullToEmpty, so NOT NULL defaultPhone receives "" rather than
	 * null. pinyin, jobTitle, clientId, lastUseTime and work_status are put only when non-empty,
	 * so an update leaves their stored values in place instead of clearing them.
	 */
	private ContentValues toContentValues(Person person) {
		ContentValues cv = new ContentValues();
		cv.put("personId", nullToEmpty(person.id));
		cv.put("wbUserId", nullToEmpty(person.wbUserId));
		cv.put("name", nullToEmpty(person.name).trim());
		if (!isEmpty(person.pinyin)) {
			cv.put("pinyin", nullToEmpty(person.pinyin).trim());
		}
		cv.put("defaultPhone", nullToEmpty(person.defaultPhone));
		cv.put("department", nullToEmpty(person.department));
		if (!isEmpty(person.jobTitle)) {
			cv.put("jobTitle", nullToEmpty(person.jobTitle));
		}
		cv.put("photoId", nullToEmpty(person.photoId));
		cv.put("photoUrl", nullToEmpty(person.photoUrl));
		cv.put("hasOpened", person.hasOpened);
		if (!isEmpty(person.clientId)) {
			cv.put("clientId", person.clientId);
		}
		cv.put("menu", nullToEmpty(person.menuStr));
		cv.put("note", nullToEmpty(person.note));
		cv.put("subscribe", person.subscribe);

		cv.put("share", person.share);
		cv.put("extstatus", person.extstatus);
		cv.put("status", person.status);
		cv.put("fold", person.fold);
		cv.put("manager", person.manager);
		cv.put("reply", person.reply);
		cv.put("canUnsubscribe", person.canUnsubscribe);
		// i18nNames is not a column in PersonCacheTable, so it is not written here.
		cv.put("activeTime", person.activeTime);
		cv.put("greeted", person.greeted);
		cv.put("oid", person.oid);
		cv.put("eid", person.eid);
		cv.put("gender", person.gender);
		cv.put("friendRemarks", person.friendRemarks);
		if (!isEmpty(person.lastUseTime)) {
			cv.put("lastUseTime", person.lastUseTime);
		}
		cv.put("remindRegisterTime", person.remindRegisterTime);
		cv.put("remark_name", person.remark_name);
        cv.put("remark_companyname", person.remark_companyname);
		cv.put("remark", person.remark);
        cv.put("company", person.company);
		if(!TextUtils.isEmpty(person.workStatus))
			cv.put("work_status", person.workStatus);
		// The defaults place the person in the '#' group, with the sort key "Z#" after every
		// single letter ("Z" < "Z#"). They are overwritten below only when the first character is
		// A–Z.
		cv.put("sortLetter","#");
        cv.put("contactName", person.contactName);
        cv.put("contactNamePY", person.contactNamePY);
        cv.put("contactUserStatus",person.contactUserStatus);
        cv.put("sortLetterSort","Z#");
        if(!TextUtils.isEmpty(person.contactNamePY))
        {
            // For example, contactNamePY "wang" gives "W", so both keys become "W". "3com" gives
            // "3", which fails [A-Z], so '#' and "Z#" stay.
            String first=person.contactNamePY.substring(0,1).toUpperCase();
            if(first.matches("[A-Z]"))
            {
                cv.put("sortLetter",first);
                cv.put("sortLetterSort",first);
            }
        }
        else if(!isBlank(person.name))
        {
            // With no contactNamePY supplied, a pinyin is computed from the name and also written
            // to the row, and then the same first-letter rule applies.
            String contactNamePY = PinyinUtils.getPinyin(person.name);
            cv.put("contactNamePY", contactNamePY);
            String first=contactNamePY.substring(0,1).toUpperCase();
            if(first.matches("[A-Z]"))
            {
                cv.put("sortLetter",first);
                cv.put("sortLetterSort",first);
            }
        }

		return cv;
	}

	/**
	 * Looks up every column by name, so it works on any cursor that carries these names. When
	 * personId yields null, the id falls back to pid and then to participantId, each only if the
	 * cursor has that column.
	 */
	public Person parsePerson(Cursor cursor) {
		Person person = new Person();

		person.id = cursor.getString(cursor
				.getColumnIndex("personId"));
		if (person.id == null && cursor.getColumnIndex("pid") >= 0) {
			person.id = cursor.getString(cursor.getColumnIndex("pid"));
		}
		if (person.id == null && cursor.getColumnIndex("participantId") >= 0) {
			person.id = cursor.getString(cursor
					.getColumnIndex("participantId"));
		}
		person.wbUserId = cursor.getString(cursor
				.getColumnIndex("wbUserId"));
		person.name = nullToEmpty(
				cursor.getString(cursor.getColumnIndex("name")))
				.trim();
		person.pinyin = cursor.getString(cursor
				.getColumnIndex("pinyin"));
		person.defaultPhone = cursor.getString(cursor
				.getColumnIndex("defaultPhone"));
		person.department = cursor.getString(cursor
				.getColumnIndex("department"));
		person.jobTitle = cursor.getString(cursor
				.getColumnIndex("jobTitle"));
		person.photoUrl = cursor.getString(cursor
				.getColumnIndex("photoUrl"));
		person.photoId = cursor.getString(cursor
				.getColumnIndex("photoId"));
		person.hasOpened = cursor.getInt(cursor
				.getColumnIndex("hasOpened"));
		person.status = cursor.getInt(cursor
				.getColumnIndex("status"));

		person.clientId = cursor.getString(cursor
				.getColumnIndex("clientId"));

		person.sychFlag = cursor.getInt(cursor
				.getColumnIndex("sychFlag"));

		person.subscribe = cursor.getInt(cursor
				.getColumnIndex("subscribe"));
		person.share = cursor.getInt(cursor
				.getColumnIndex("share"));
		person.extstatus = cursor.getInt(cursor
				.getColumnIndex("extstatus"));
		person.fold = cursor.getInt(cursor
				.getColumnIndex("fold"));
		person.manager = cursor.getInt(cursor
				.getColumnIndex("manager"));
		person.reply = cursor.getInt(cursor
				.getColumnIndex("reply"));
		person.canUnsubscribe = cursor.getInt(cursor
				.getColumnIndex("canUnsubscribe"));
		// The column check is needed because i18nNames is not part of PersonCacheTable and appears
		// only in cursors from other queries.
		if (cursor.getColumnIndex("i18nNames") >= 0) {
			person.i18nNames = cursor.getString(cursor
					.getColumnIndex("i18nNames"));
		}
		person.note = cursor.getString(cursor.getColumnIndex("note"));
		person.menuStr = cursor.getString(cursor
				.getColumnIndex("menu"));

		person.activeTime = cursor.getString(cursor
				.getColumnIndex("activeTime"));
		person.greeted = cursor.getInt(cursor
				.getColumnIndex("greeted"));

		person.oid = cursor.getString(cursor.getColumnIndex("oid"));
		person.eid = cursor.getString(cursor.getColumnIndex("eid"));
		person.gender = cursor.getInt(cursor
				.getColumnIndex("gender"));
		person.friendRemarks = cursor.getString(cursor
				.getColumnIndex("friendRemarks"));

		person.remindRegisterTime = cursor.getString(cursor
				.getColumnIndex("remindRegisterTime"));

		person.remark_name = cursor.getString(cursor.getColumnIndex("remark_name"));

        person.remark_companyname = cursor.getString(cursor.getColumnIndex("remark_companyname"));
		person.remark = cursor.getString(cursor.getColumnIndex("remark"));
        person.company = cursor.getString(cursor.getColumnIndex("company"));
		person.lastUseTime = cursor.getString(cursor
				.getColumnIndex("lastUseTime"));

		person.workStatus = cursor.getString(cursor.getColumnIndex("work_status"));
		person.contactName= cursor.getString(cursor.getColumnIndex("contactName"));
		person.sortLetter = cursor.getString(cursor.getColumnIndex("sortLetter"));
		person.contactNamePY = cursor.getString(cursor.getColumnIndex("contactNamePY"));
		person.contactUserStatus = cursor.getString(cursor.getColumnIndex("contactUserStatus"));

		// When the cursor has no ctFlag column, person.ctFlag keeps the value Person gives it.
		// When reading it throws, ctFlag is set to 0.
		try {
			if (-1 != cursor.getColumnIndex("ctFlag"))
		person.ctFlag = cursor.getInt(cursor.getColumnIndex("ctFlag"));
		}catch (Exception e){
			person.ctFlag = 0;
		}

        // company holds a JSON object, and only its "name" field is copied to company_name.
        // Malformed JSON is logged and leaves company_name unset.
        if (!isBlank(person.company)) {
            try {
                JSONObject e = new JSONObject(person.company);
                person.company_name = e.optString("name");
            } catch (JSONException e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            }
        }

		// menuStr is a JSON array of menu objects, each parsed by MenuItem.parse and appended to
		// person.menu. If one element fails, the error is logged and the items added before it are
		// kept.
		try {
			if (person.menuStr != null && !"".equals(person.menuStr)) {
				JSONArray jsonMenuArray = new JSONArray(person.menuStr);
				for (int i = 0; i < jsonMenuArray.length(); i++) {
					person.menu.add(MenuItem.parse(jsonMenuArray
							.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			Logger.forTag(TAG);
			Logger.error(e.getMessage());
		}// 解析一下，放到menu里面去
		return person;
	}

    /**
     * Skips null or empty lists and only logs any exception from bulkUpsert, so callers never see
     * a failure.
     */
    public void bulkSave(List<ContentValues> prop, boolean isUpdate) {
        if (prop != null && prop.size() != 0) {
            try {
                bulkUpsert(prop, isUpdate);
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error("bulkUpdateALL-->PersonDetail",  e.getMessage());
            }
        }
    }

	/**
	 * With isUpdate, each row is first updated by its defaultPhone and inserted only when no row
	 * matched. Without isUpdate, every row is inserted. All rows commit together or not at all.
	 */
	public void bulkUpsert(List<ContentValues> prop, boolean isUpdate) {
		if (prop == null || prop.size() == 0) {
			return;
		}

        DbOperations db = getDatabase();
		try {
            db.beginTransaction();
            for (ContentValues cv : prop) {
                String phone = cv.getAsString("defaultPhone");
                if (isUpdate) {
                    int n = db.update("XTContactExtPersonCacheItem", cv,"defaultPhone=?", new String[] { phone });

                    if (n == 0) {
                        db.insert("XTContactExtPersonCacheItem", null, cv);
                    }
                } else {
                    db.insert("XTContactExtPersonCacheItem", null, cv);
                }
            }

            // The notification is sent before the commit, and readers see the new rows once
            // setTransactionSuccessful and endTransaction have run.
            MelvenixApplication.getContext().getContentResolver()
                    .notifyChange(MelvenixProvider.contactPersonUri, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
            // back the whole batch. The exception is neither logged nor rethrown.
            return;
        } finally {
            db.endTransaction();
        }
	}

	/**
	 * Update only: returns the number of rows whose defaultPhone matches, 0 when there are none,
	 * and never inserts. Columns that toContentValues omits for empty values keep their stored
	 * contents.
	 */
	public int updatePerson(Person person) {
		ContentValues cv = toContentValues(person);

		DbOperations db = getDatabase();
		int n = db.update("XTContactExtPersonCacheItem", cv, "defaultPhone=?",
				new String[] { person.defaultPhone });
		return n;
	}

	/**
	 * Goes through the MelvenixDbManager helper under its lock, not through PlainDatabase like the
	 * other methods.
	 */
	public int deleteAll() {
		// A null where clause deletes every row, and the returned count is the number of rows
		// removed.
		int count = 0;
		synchronized (MelvenixDbManager.DBLock) {
			count = MelvenixDbManager.getHelper().getWritableDatabase()
					.delete("XTContactExtPersonCacheItem", null, null);
		}
		return count;
	}

	/**
	 * Counts every row, with no ctFlag or status filter, unlike queryAll. Returns 0 when the query
	 * fails, because count keeps its initial value and the error is only logged.
	 */
	public int getCount() {
		Cursor cursor = null;
		int count = 0;
		DbOperations db = getDatabase();
		try {
			StringBuilder table = new StringBuilder(
					"SELECT count(*) AS rows FROM ");
			table.append("XTContactExtPersonCacheItem");
			cursor = db.rawQuery(table.toString(), null);
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("rows"));
		} catch (Exception e) {
			Logger.forTag(TAG);
			Logger.error( e.getMessage());
		} finally {
			CursorUtils.close(cursor);
		}
		return count;

	}

	/**
	 * Returns null when the cursor is null, when no row matches, or when an exception occurs
	 * before the list is created. An exception partway through the loop returns the persons
	 * collected so far.
	 */
	public List<Person> queryAll() {
		Cursor cursor = null;
		List<Person> allPersons = null;
		List<Person> allUnSortablePersons = new ArrayList<Person>();
		try {
			// The sort order sortLetter then contactNamePY is written inside the selection text,
			// and the orderBy argument is null.
			DbOperations db = getDatabase();
			// 过滤到 ctFlag =1, 'ACTIVE'
			cursor = db.query("XTContactExtPersonCacheItem", null,
					"ctFlag=1 and contactUserStatus ='ACTIVE' ORDER BY sortLetter ASC,contactNamePY ASC", null,
					null, null, null);
			if (cursor == null) {
				return null;
			}
			boolean bHasItem = cursor.moveToFirst();
			if (bHasItem) {
				int size = cursor.getCount();
				allPersons = new ArrayList<Person>();
				for (int i = 0; i < size; i++) {
					Person person = parsePerson(cursor);

					if (person != null) {
						// In SQL, '#' sorts before 'A', so '#' rows arrive first. Holding them
						// aside and appending them after the loop moves them to the end while
						// keeping their contactNamePY order.
						if(!TextUtils.isEmpty(person.sortLetter) && "#".equals(person.sortLetter))
						{
							allUnSortablePersons.add(person);
						}
						else {
							allPersons.add(person);
						}
					}
					cursor.moveToNext();
				}
				//把不可排序的 放到最后面
				allPersons.addAll(allUnSortablePersons);
			}
		} catch (Exception e) {
			Logger.forTag(TAG);
			Logger.error( e.getMessage());
		} finally {
			CursorUtils.close(cursor);
		}
		return allPersons;
	}

	/**
	 * 按 sortLetterSort 排序，拼接所有不为空的 sortLetter
	 */
    public String getSortLetters() {
        // Returns one entry per distinct non-empty sortLetter, ordered by sortLetterSort, so '#'
        // (stored with "Z#") follows 'Z'. For example, rows lettered C, A, # and Z give "ACZ#".
        // The result is "" when there are no rows or an error occurs.
        Cursor cursor = null;
        StringBuilder sb=new StringBuilder();
        try {
            DbOperations db = getDatabase();
            // 过滤到 ctFlag =1
            cursor = db.rawQuery("select sortLetter from XTContactExtPersonCacheItem where ctFlag=1 and contactUserStatus ='ACTIVE' group by sortletter order by sortLetterSort asc",null);
            if (cursor != null && cursor.moveToFirst()) {
                int size = cursor.getCount();
                for (int i = 0; i < size; i++) {
                    String sortLetter = cursor.getString(cursor.getColumnIndex("sortLetter"));
                    if(!TextUtils.isEmpty(sortLetter)) {
                        sb.append(sortLetter);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error( e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
        return sb.toString();
    }
}

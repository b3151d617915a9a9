/*
 * Caches contact records in a table named PersonCacheItem that exists in two stores: getDatabase
 * returns PlainDatabase when the ext flag is set and CipherDatabase otherwise, and many methods
 * derive that flag from whether an id ends with ServerConfig.extSuffix. Writes go through
 * buildContentValues or saveDetail, which also derive pinyin and the sortLetter and sortLetterSort
 * columns, and most queries map rows back into Person objects through readPerson. Large id lists
 * are split into batches before they reach SQL IN clauses. One lazily created instance is shared,
 * and SessionConfig.retryCount caches the synced-row count between calls.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.database.CipherDatabase;
import com.galvonex.database.DbOperations;
import com.galvonex.database.PlainDatabase;
import com.galvonex.domain.PersonInfo;
import com.melvenix.android.model.UpdateContactEvent;
import com.galvonex.model.PersonStatus;
import com.galvonex.utils.Logger;
import com.galvonex.utils.NameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonDataHelper {
	/**
	 * Log tag passed to Logger.forTag before error logs; several methods log under literal tags
	 * instead.
	 */
	private static final String TAG = PersonDataHelper.class.getSimpleName();

	/**
	 * Single shared instance, created on the first getInstance call and not replaced afterwards.
	 */
	private static PersonDataHelper instance = null;

	/**
	 * Private so that getInstance is the only way to obtain a helper.
	 */
	private PersonDataHelper() {
	}

    /**
     * wbUserId
     * 分批处理，每50个person生成wbUserId字符串
     */
    private static List<String> buildWbUserIdBatches(List<Person> paticipant) {
        // Null or empty input yields null rather than an empty list, which getWorkStatusMap treats
        // as nothing to query.
        if (paticipant == null || paticipant.isEmpty()) {
            return null;
        }
        // Each element of the result is a comma-joined list of single-quoted wbUserIds meant to be
        // pasted inside an SQL IN (...) clause; embedded quotes are doubled, so a value a'b
        // becomes 'a''b'.
        List<String> result = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        final int MAX_SIZE = 50;
        // Up to 50 participants fit in one batch, and more than 50 switches to the chunked branch
        // below; for example 50 people give one string, 51 give two.
        boolean more = paticipant.size() > MAX_SIZE;
        int index = 0;
        if (!more) {
            // Persons without their own wbUserId fall back to the ext-person id when isExtPerson
            // is true; anyone still without an id is skipped, and null entries are skipped too.
            for (int i = 0; i < paticipant.size(); i++) {
                Person person = paticipant.get(i);
                if (person != null) {
                    String wbUserId = person.wbUserId;
                    if (ListUtils.isEmpty(wbUserId) && person.isExtPerson())
                        wbUserId = person.getExtPersonWbUserId();
                    if (!ListUtils.isEmpty(wbUserId)) {
                        stringBuffer.append("'" + wbUserId.replace("'", "''") + "'");
                        stringBuffer.append(",");
                    }
                }
            }
            // 去掉最后的,
            String wbUserIdString;
            // With no usable id at all the single batch is null, so the list holds one null
            // element rather than being empty.
            if (stringBuffer.length() > 0) {
                wbUserIdString = stringBuffer.substring(0, stringBuffer.length() - 1);
            } else {
                wbUserIdString = null;
            }
            result.add(wbUserIdString);
        } else {
            // 批次为空时沿用上一批的字符串
            String wbUserIdString = null;
            // index counts elements since the last flush, null entries included, but a flush is
            // only checked while the current entry is non-null. With 120 non-null persons, index
            // reaches 50 at i=49 and i=99, flushing two full batches, and the final 20 are added
            // at i=119, giving three strings.
            for (int i = 0; i < paticipant.size(); i++) {
                index++;
                Person person = paticipant.get(i);
                if (person != null) {
                    String wbUserId = person.wbUserId;
                    if (ListUtils.isEmpty(wbUserId) && person.isExtPerson()) {
                        wbUserId = person.getExtPersonWbUserId();
                    }
                    if (!ListUtils.isEmpty(wbUserId)) {
                        stringBuffer.append("'" + wbUserId.replace("'", "''") + "'");
                        stringBuffer.append(",");
                    }
                    // Below the limit the buffer is only emitted at the last element; if the last
                    // element is exactly the 50th of its batch, the else branch emits it instead,
                    // so 100 persons give exactly two strings.
                    if (index < MAX_SIZE) {
                        if (i == paticipant.size() - 1) {
                            // 去掉最后的,
                            if (stringBuffer.length() > 0) {
                                wbUserIdString = stringBuffer.substring(0, stringBuffer.length() - 1);
                            }
                            result.add(wbUserIdString);
                        }
                    } else {
                        // 去掉最后的,
                        if (stringBuffer.length() > 0) {
                            wbUserIdString = stringBuffer.substring(0, stringBuffer.length() - 1);
                        }
                        result.add(wbUserIdString);
                        // A fresh buffer and a zeroed counter start the next batch of up to 50.
                        stringBuffer = new StringBuffer();
                        index = 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first row matching the given selection in the chosen store, mapped through
     * readPerson; further matches are ignored. A failing query or read is logged and gives null.
     */
    private Person queryPerson(String selection, String[] selectionArgs, boolean ext) {
		Person person = null;
		Cursor cursor = null;
		try {
			// A null projection selects every column, so readPerson can fill every field it knows.
			cursor = getDatabase(ext, false).query("PersonCacheItem", (String[]) null, selection, selectionArgs, null, null, null);
			cursor.moveToFirst();
			person = readPerson(cursor);
		} catch (Exception e) {
			Logger.forTag(TAG);
			Logger.error(e.getMessage());
		} finally {
			CursorUtils.close(cursor);
		}
		return person;
	}

	/**
	 * Names the integer key column of each store; callers project it and read it with getInt, or
	 * filter on it in getByColumnValue.
	 */
	private String getPersonIdColumn(boolean ext) {
	    return ext ? PlainDatabase.getInstance().getIdColumn() : CipherDatabase.getInstance().getIdColumn();
	}

	/**
	 * Writes every mapped column over the existing row with this personId and returns the number
	 * of rows changed, 0 when none exists; it never inserts. Building the values may set
	 * person.pinyin and person.sortLetter.
	 */
	private int updateById(Person person, boolean ext) {
		ContentValues values = buildContentValues(person, false);
		return getDatabase(ext, true).update("PersonCacheItem", values, "personId=?", new String[]{person.id});
	}

	/**
	 * Full mapping used for inserts and updatePerson; see buildContentValues for the derived
	 * columns.
	 */
	private ContentValues toContentValues(Person person) {
		return buildContentValues(person, true);
	}

	/**
	 * Returns 0 when the name is empty or the cursor lacks the column, so readPerson and readBasic
	 * also work on narrower projections or joined cursors.
	 */
	private int getIntColumn(Cursor cursor, String life) {
		if (!TextUtils.isEmpty(life)) {
			int index = cursor.getColumnIndex(life);
			if (-1 != index) {
			    return cursor.getInt(index);
			}
		}
		return 0;
	}

	/**
	 * Sets personId to its own value, so no data changes; the returned count only shows whether a
	 * row with this id exists. insertBatch relies on this to insert new people while leaving
	 * stored rows untouched.
	 */
	private int updateByPersonId(Person person, boolean ext) {
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils2.nullToEmpty(person.id));
		return getDatabase(ext, true).update("PersonCacheItem", values, "personId=?", new String[]{person.id});
	}

	/**
	 * Returns the integer key of the first row with this personId, or -1 when no row matches or
	 * the query fails. The store is chosen by the ext suffix on the id.
	 */
	private int queryColumnByPersonId(String personId) {
	    Cursor cursor = null;
	    int column = -1;// 主要是column 这个字段，其他字段都无所谓。
	    try {
	        boolean ext = personId != null && personId.endsWith(ServerConfig.extSuffix);
	        cursor = getDatabase(ext, false).query("PersonCacheItem", new String[]{getPersonIdColumn(ext)}, "personId=?", new String[]{personId}, null, null, null);
	        cursor.moveToFirst();
	        if (cursor.getCount() > 0) {
	            // Only the first match is read; the projection has a single column, hence index 0.
	            column = cursor.getInt(0);
	            cursor.moveToNext();
	        }
	    } catch (Exception e) {
	        Logger.verbose("PersonCacheItem", e.getMessage(), e);
	    } finally {
	        CursorUtils.close(cursor);
	    }
	    return column;
	}

	/**
	 * Maps a Person to column values for PersonCacheItem. pinyin, jobTitle, clientId, lastUseTime,
	 * work_status and workStatusJson are only put when non-empty, so an update keeps the stored
	 * values of those columns when the Person lacks them. Several text fields pass through
	 * nullToEmpty and are stored as empty strings rather than null.
	 */
	private ContentValues buildContentValues(Person person, boolean create) {
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils2.nullToEmpty(person.id));
		values.put("wbUserId", StringUtils2.nullToEmpty(person.wbUserId));
		// The name is trimmed before storage; readPerson trims again when reading.
		values.put("name", StringUtils2.nullToEmpty(person.name).trim());
		if (!StringUtils2.isEmpty(person.pinyin)) {
			values.put("pinyin", StringUtils2.nullToEmpty(person.pinyin).trim());
		}
		values.put("defaultPhone", StringUtils2.nullToEmpty(person.defaultPhone));
		values.put("department", StringUtils2.nullToEmpty(person.department));
		if (!StringUtils2.isEmpty(person.jobTitle)) {
			values.put("jobTitle", StringUtils2.nullToEmpty(person.jobTitle));
		}
		values.put("photoId", StringUtils2.nullToEmpty(person.photoId));
		values.put("photoUrl", StringUtils2.nullToEmpty(person.photoUrl));
		values.put("hasOpened", person.hasOpened);
		if (!StringUtils2.isEmpty(person.clientId)) {
			values.put("clientId", person.clientId);
		}
		values.put("menu", StringUtils2.nullToEmpty(person.menuStr));
		values.put("note", StringUtils2.nullToEmpty(person.note));
		values.put("subscribe", person.subscribe);
		values.put("share", person.share);
		values.put("extstatus", person.extstatus);
		values.put("status", person.status);
		values.put("fold", person.fold);
		values.put("manager", person.manager);
		values.put("reply", person.reply);
		values.put("canUnsubscribe", person.canUnsubscribe);
		values.put("i18nNames", StringUtils2.nullToEmpty(person.i18nNames));
		values.put("activeTime", person.activeTime);
		values.put("greeted", person.greeted);
		values.put("oid", person.oid);
		values.put("eid", person.eid);
		values.put("gender", person.gender);
		values.put("friendRemarks", person.friendRemarks);
		if (!StringUtils2.isEmpty(person.lastUseTime))
			values.put("lastUseTime", person.lastUseTime);
		values.put("remindRegisterTime", person.remindRegisterTime);
		values.put("remark_name", person.remark_name);
		values.put("remark_companyname", person.remark_companyname);
		values.put("remark", person.remark);
		values.put("company", person.company);
		
    	if (!TextUtils.isEmpty(person.workStatus))
    		values.put("work_status", person.workStatus);
        if (!TextUtils.isEmpty(person.workStatusJson))
            values.put("workStatusJson", person.workStatusJson);

    	// sortLetter is the upper-cased first pinyin character when it is A to Z, else '#'.
    	// Example: pinyin 'li si' gives L; pinyin starting with a digit, or no pinyin together
    	// with a blank name, gives '#'.
    	String sortLetterIndex = "#";
    	if (!TextUtils.isEmpty(person.pinyin)) {
			String s = person.pinyin.substring(0, 1).toUpperCase();
			if (s.matches("[A-Z]")) {
				sortLetterIndex = s;
			}
		} else {
			// Without stored pinyin, it is generated from the name and written into both the
			// values and the Person object, so the caller's object changes; person.sortLetter is
			// only set on this path.
			if (!StringUtils2.isBlank(person.name)) {
				String pinyin = PinyinUtils.getPinyin(person.name);
				person.pinyin = pinyin;
				values.put("pinyin", StringUtils2.nullToEmpty(person.pinyin).trim());
				String sl = pinyin.substring(0, 1).toUpperCase();
				if (sl.matches("[A-Z]")) {
					person.sortLetter = sl;
					sortLetterIndex = sl;
				}
			}
		}
    	values.put("sortLetter", sortLetterIndex);
    	// '#' rows store 'Z#' as their sort key, which compares after every single letter A to Z
    	// in a text sort, so ORDER BY sortLetterSort places the '#' group last.
    	if (sortLetterIndex.equals("#")) {
    		values.put("sortLetterSort", "Z#");
    	} else {
    		values.put("sortLetterSort", sortLetterIndex);
    	}
		return values;
	}

	/**
	 * Returns the first row whose defaultPhone equals the given value in the chosen store, or null
	 * when the read fails; isExtPerson builds on it.
	 */
	private Person queryByDefaultPhone(boolean ext, String defaultPhone) {
		Person person = null;
		Cursor cursor = null;
		try {
			cursor = getDatabase(ext, false).query("PersonCacheItem", (String[]) null, "defaultPhone=?", new String[]{defaultPhone}, null, null, null);
			cursor.moveToFirst();
			person = readPerson(cursor);
		} catch (Exception e) {
			Logger.forTag(TAG);
			Logger.error(e.getMessage());
		} finally {
			CursorUtils.close(cursor);
		}
		return person;
	}

	/**
	 * Adds a unique index on personId to an open database. Beyond speeding lookups, it makes a
	 * second insert of the same personId fail and lets db.replace in bulkSave overwrite by
	 * personId. 'if not exists' keeps repeated calls harmless, and any failure, such as existing
	 * duplicate ids, is only logged.
	 */
	public static void createPersonIndex(SQLiteDatabase database) {
		try {
			database.execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
		} catch (Exception e) {
			Logger.info("DB_Operate_Utils",
					"创建索引失败" + e.getMessage());
		}
	}

	/**
	 * The ext flag alone picks the store: the plain database for ext data, the cipher database
	 * otherwise. isWrite does not change the result.
	 */
	private DbOperations getDatabase(boolean ext, boolean isWrite) {
	    return ext ? PlainDatabase.getInstance() : CipherDatabase.getInstance();
	}

	/**
	 * Lazily creates the shared instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static PersonDataHelper getInstance() {
		if (instance == null) {
			synchronized (PersonDataHelper.class) {
				if (instance == null) {
					instance = new PersonDataHelper();
				}
			}
		}
		return instance;
	}

    /**
     * Sets lastUseTime on the row with this personId in the store picked by the id's ext suffix; a
     * null time clears it and an unknown id changes nothing. Exceptions are not caught here.
     */
    public void updateLastUseTime(String personId, String lastUseTime) {
        boolean ext = personId != null && personId.endsWith(ServerConfig.extSuffix);
        getDatabase(ext, true).execSQL("update PersonCacheItem set lastUseTime=? where personId=?", new Object[]{lastUseTime, personId});
    }

    /**
     * key is a raw selection clause with exactly one placeholder, for example 'name=?', bound to
     * value. Only the cipher store is searched. Returns all matches in cursor order; an error ends
     * the loop and returns what was read so far.
     */
    public List<Person> queryPersons(String key, String value) {
        Cursor cursor = null;
        List<Person> result = new LinkedList<Person>();
        try {
            cursor = getDatabase(false, false).query("PersonCacheItem", null, key, new String[]{value}, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                result.add(readPerson(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return result;
    }

    /**
     * phones is pasted verbatim into an IN clause, so it must already be a comma-separated list of
     * quoted literals such as '1','2'. value only decides the store by its ext suffix. Errors, a
     * null value included, are logged and return an empty or partial list.
     */
    public List<Person> queryByDefaultPhones(String value, String phones) {
        List<Person> persons = new ArrayList<Person>();
        String key = "defaultPhone in (" + phones + ")";
        Cursor cursor = null;
        try {
            cursor = getDatabase(value.endsWith(ServerConfig.extSuffix), false).query("PersonCacheItem", null, key, null, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                persons.add(readPerson(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
        return persons;
    }

    /**
     * Writes through bulkSaveWithoutReplace with update and ext both true, so rows go to the plain
     * store by update-then-insert. Null or empty input is ignored.
     */
    public void bulkUpdateAll(List<ContentValues> values) {
        if (values == null || values.size() == 0)
            return;

        try {
            bulkSaveWithoutReplace(values, true, true);
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error("bulkUpdateALL-->PersonDetail", e.getMessage());
        }
    }

    /**
     * Writes each status in one cipher-store transaction: update work_status by personId, or
     * insert a row holding only personId and work_status when none exists. The current user's
     * in-memory status is set before the write, so it stays changed even if the transaction rolls
     * back; any exception is swallowed and rolls back every row.
     */
    @Deprecated
    public void updateWorkStatus(List<PersonStatus> values) {
        if (values == null || values.size() <= 0) {
            return;
        }
        DbOperations db = getDatabase(false, true);
        try {
            db.beginTransaction();
            for (PersonStatus ps : values) {
                if (TextUtils.equals(ps.personId, CurrentUser.get().id)) {
                    CurrentUser.get().setWorkStatus(ps.status);
                }

                ContentValues valuesCV = new ContentValues();
                valuesCV.put("personId", ps.personId);
                valuesCV.put("work_status", ps.status);
                int result = db.update("PersonCacheItem", valuesCV, "personId = ?", new String[]{ps.personId});
                if (result == 0) {
                    db.insert("PersonCacheItem", null, valuesCV);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps integer keys to person ids through Cache.getPersonByIdCached, skipping keys it cannot
     * resolve. Null or empty input returns null, not an empty list.
     */
    public List<String> idsFromCacheIndexes(List<Integer> indexes) {
        List<String> ids = null;
        if (indexes != null && !indexes.isEmpty()) {
            ids = new ArrayList<String>();
            for (Integer index : indexes) {
                Person test = Cache.getPersonByIdCached(index);
                if (test != null)
                    ids.add(test.id);
            }
        }
        return ids;
    }

    /**
     * Runs one cipher-store query per oid and keeps only the first match of each, in input order;
     * oids with no row are skipped. A failure on one oid is logged and the loop moves on. Null
     * input returns null.
     */
    public LinkedList<Person> queryByOids(List<String> oids) {
        Cursor cursor = null;
        LinkedList<Person> result = null;
        if (oids != null) {
            result = new LinkedList<Person>();
            for (int i = 0; i < oids.size(); i++) {
                try {
                    cursor = getDatabase(false, false).query("PersonCacheItem", null, "oid=?", new String[]{oids.get(i)}, null, null, null);
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        result.add(readPerson(cursor));
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    Logger.verbose("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
                } finally {
                    CursorUtils.close(cursor);
                }
            }
        }

        return result;
    }

    /**
     * Looks each id up through getByPersonId, so the store is chosen per id and names are
     * formatted; missing ids are left out. A null list throws.
     */
    @Deprecated
    public LinkedList<Person> queryByIds(List<String> personIds) {
        LinkedList<Person> result = new LinkedList<Person>();
        for (String personId : personIds) {
            Person person = getByPersonId(personId);
            if (person != null)
                result.add(person);
        }
        return result;
    }

    /**
     * Resolves each personId to its integer key through queryColumnByPersonId, dropping ids that
     * give -1, so the result can be shorter than the input and no longer aligned with it.
     */
    public List<Integer> getIndexesByPersonIds(List<String> pids) {
        List<Integer> idlist = new ArrayList<Integer>();
        if (pids != null && pids.size() > 0) {
            for (int i = 0; i < pids.size(); i++) {
                int index = queryColumnByPersonId(pids.get(i));
                if (index != -1)
                    idlist.add(index);
            }
        }
        return idlist;
    }

    /**
     * Deletes through deleteByPersonIds with ext true, so only the plain store is touched, in
     * chunks of 50 ids. For 120 ids the sublists are [0,50), [50,100) and [100,120). Each chunk is
     * its own statement, so an exception, which is swallowed, leaves earlier chunks deleted.
     */
    public void deleteInBatches(List<String> pids) {
        try {
            if (pids != null && pids.size() > 0) {
                final int MAX_SIZE = 50;
                if (pids.size() <= MAX_SIZE) {
                    deleteByPersonIds(pids, true);
                } else {
                    // to is clamped to the list size so the last sublist never runs past the end.
                    for (int i = 0; i < pids.size(); i += MAX_SIZE) {
                        int to = i + MAX_SIZE;
                        if (to > pids.size()) {
                            to = pids.size();
                        }
                        List<String> subList = pids.subList(i, to);
                        deleteByPersonIds(subList, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据给定的id去查询对应的人员
     *
     * @param personIds
     * @return
     */
    public List<Person> queryMixedPersons(List<String> personIds) {
        // Null or empty input returns null. Empty ids are dropped and the rest are split by the
        // ext suffix and queried in their own store; cipher-store results come first, then
        // plain-store ones, so the output does not follow input order.
        if (personIds == null || personIds.isEmpty())
            return null;

        List<Person> persons = new ArrayList<Person>();
        List<String> subPersonIds_ext = new ArrayList<String>();
        List<String> subPersonIds = new ArrayList<String>();
        for (int i = 0; i < personIds.size(); i++) {
            if (!TextUtils.isEmpty(personIds.get(i))) {
                if (personIds.get(i).endsWith(ServerConfig.extSuffix)) {
                    subPersonIds_ext.add(personIds.get(i));
                } else {
                    subPersonIds.add(personIds.get(i));
                }
            }
        }

        // queryByIdList returns null for an empty sublist, which the null checks below absorb.
        List<Person> personList_ext = queryByIdList(subPersonIds_ext, true, false);
        List<Person> personList = queryByIdList(subPersonIds, false, false);
        if (personList != null) {
            persons.addAll(personList);
        }
        if (personList_ext != null) {
            persons.addAll(personList_ext);
        }
        return persons;
    }

	/**
	 * Full update of an existing row keyed by personId; returns the changed row count and never
	 * inserts, so 0 means the person is not stored.
	 */
	public int updatePerson(Person person, boolean ext) {
		ContentValues values = toContentValues(person);
		return getDatabase(ext, true).update("PersonCacheItem", values, "personId=?", new String[]{person.id});
	}

    /**
     * Returns one entry per id in list order, with null where the person is not found. An id that
     * isCurrentMe matches is looked up by CurrentUser's own id in ext groups and by the listed id
     * otherwise.
     */
    public LinkedList<Person> getGroupPersons(ChatGroup chatGroup, List<String> idsList) {
        LinkedList<Person> result = new LinkedList<Person>();
        for (String ids : idsList) {
            if (CurrentUser.get().isCurrentMe(ids)) {
                if (chatGroup.isExtGroup()) {
                    result.add(getByPersonId(CurrentUser.get().id));
                } else {
                    result.add(getByPersonId(ids));
                }
            } else {
                result.add(getByPersonId(ids));
            }
        }
        return result;
    }

    /**
     * Only acts for ext groups with a non-null list. Persons already ext are skipped; the rest
     * have their id replaced in place by getPersonExtId, changing the caller's objects, and those
     * with a blank result are dropped before saving through insertOrUpdate.
     */
    public void saveExtGroupPersons(List<Person> persons, ChatGroup group) {
        if (group != null && group.isExtGroup()) {
            if (persons != null) {
                List<Person> ps = new ArrayList<Person>();
                for (Person p : persons) {
                    if (p.isExtPerson()) {
                        continue;
                    }

                    p.id = p.getPersonExtId(p);
                    if (!StringUtils2.isBlank(p.id)) {
                        ps.add(p);
                    }
                }

                insertOrUpdate(ps);
            }
        }
    }

    /**
     * Writes all rows in one transaction; any exception is logged and nothing is committed. Each
     * ContentValues gets sychFlag=1, changing the caller's objects. update with flag uses replace,
     * which relies on the unique personId index to overwrite; update without flag tries an update
     * by personId and inserts when no row matched; update false only inserts.
     */
    public void bulkSave(List<ContentValues> listValues, boolean update, boolean ext, boolean flag) {
        if (listValues == null || listValues.size() == 0)
            return;

        // Start time for the duration logged after the commit.
        long old = System.currentTimeMillis();
        DbOperations db = getDatabase(ext, true);
        try {
            db.beginTransaction();
            for (ContentValues cv : listValues) {
                cv.put("sychFlag", 1);
                String personId = cv.getAsString("personId");
                if (update) {
                    if (flag) {
                        db.replace("PersonCacheItem", null, cv);
                    } else {
                        int result = db.update("PersonCacheItem", cv, "personId=?",
                                new String[]{personId});
                        if (result == 0) {
                            db.insert("PersonCacheItem", null, cv);
                        }
                    }
                } else {
                    db.insert("PersonCacheItem", null, cv);
                }
            }
            db.setTransactionSuccessful();
            Logger.forTag(TAG);
            Logger.verbose("XTPersonDataHelper", "bulkUpdateALL == " + (System.currentTimeMillis() - old) + " ms");
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error("bulkUpdateALL-->PersonDetail", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts every row of the chosen store; returns 0 when the query fails.
     */
    public int countAll(boolean ext) {
        DbOperations db = null;
        Cursor cns = null;
        int count = 0;
        db = getDatabase(ext, false);
        try {
            cns = db.rawQuery("SELECT count(*) AS rows FROM PersonCacheItem", null);
            cns.moveToFirst();
            count = cns.getInt(cns.getColumnIndex("rows"));
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cns);
        }
        return count;
    }

    /**
     * Concatenates the distinct sortLetter values into one string in sortLetterSort order, for
     * example 'ABZ#', since '#' rows sort as 'Z#'. Empty letters are skipped and errors return
     * what was built so far.
     */
    public String getSortLetters(boolean isExt) {
        Cursor cursor = null;
        StringBuilder sortLetters = new StringBuilder();
        try {
            if (isExt) {
                // Ext side: plain-store rows whose extstatus is 1.
                cursor = getDatabase(true, false).rawQuery("select sortLetter from PersonCacheItem where extstatus is not null and extstatus =1 group by sortLetter order by sortLetterSort asc", null);
            } else {
                // Cipher side: bit 0 of status set, synced rows only, and ids excluded by the
                // listed patterns. In LIKE, '_' matches any single character, so 'EXT_%' and
                // 'XT_%' also exclude ids with another character in that position.
                cursor = getDatabase(false, false).rawQuery("select sortLetter from PersonCacheItem where personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%' group by sortLetter order by sortLetterSort asc", null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    String sortLetter = cursor.getString(cursor.getColumnIndex("sortLetter"));
                    if (!TextUtils.isEmpty(sortLetter)) {
                        sortLetters.append(sortLetter);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
        return sortLetters.toString();
    }

    /**
     * Returns null when the name is empty or the cursor lacks that column, so optional columns
     * read as null.
     */
    public String getStringColumn(Cursor cursor, String life) {
        if (!TextUtils.isEmpty(life)) {
            int index = cursor.getColumnIndex(life);
            if (-1 != index) {
                return cursor.getString(index);
            }
        }
        return null;
    }

    /**
     * Two passes: each person is first tried as an update, one statement at a time outside any
     * transaction, and those with no existing row are then inserted together in one transaction.
     * With personId true the update is only an existence check, so stored rows keep their data;
     * with false stored rows are fully overwritten. Null persons are skipped and exceptions are
     * swallowed.
     */
    public void insertBatch(List<Person> persons, boolean personId, boolean ext) {
        if (persons == null || persons.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
        DbOperations db = getDatabase(ext, true);
        try {
            for (Person person : persons) {
                if (person == null) {
                    continue;
                }
                int result = personId ? updateByPersonId(person, ext) : updatePerson(person, ext);
                if (result == 0) {
                    // New rows added in existence-check mode get a photoUrl built from their
                    // wbUserId before conversion.
                    if (personId) {
                        person.photoUrl = ImageLoader.resolveConfigUrl(person.wbUserId);
                    }

                    ContentValues values = toContentValues(person);
                    valuesList.add(values);
                }
            }
            db.beginTransaction();
            for (ContentValues values : valuesList) {
                db.insert("PersonCacheItem", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }

        // UpdateContactEvent is posted on the main thread after the batch, whether or not it
        // failed.
        BusProvider.postToMainThread(new UpdateContactEvent());
    }

    /**
     * Same as bulkSave with flag false, so update mode never uses replace.
     */
    public void bulkSaveWithoutReplace(List<ContentValues> listValues, boolean update, boolean ext) {
        bulkSave(listValues, update, ext, false);
    }

    /**
     * Removes spaces, then matches the keyword anywhere in defaultPhone or in pinyin with its
     * spaces removed, searching only the plain store and keeping rows where isExtFriend holds,
     * ordered by pinyin. Returns null when nothing matches or the query fails; a null keyword
     * throws before the try. % or _ inside the keyword act as LIKE wildcards.
     */
    public List<Person> searchExtFriendsByPhoneOrPinyin(String keyword) {
        Cursor cursor = null;
        List<Person> cacheItems = null;
        keyword = keyword.replace(" ", "");
        try {
            String selection = "defaultPhone like ? or trim(replace(pinyin,' ','')) like ?";
            String args[] = {"%" + keyword + "%", "%" + keyword + "%"};
            cursor = getDatabase(true, false).query("PersonCacheItem", null, selection, args, null, null, "pinyin asc");

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                cacheItems = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    Person item = readPerson(cursor);
                    if (item.isExtFriend())
                        cacheItems.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }

        return cacheItems;
    }

    /**
     * Name substring search in the plain store keeping isExtFriend rows in pinyin order; an empty
     * keyword, no match or a failure returns null.
     */
    public List<Person> searchExtFriendsByName(String keyword) {
        com.tencent.wcdb.Cursor cursor = null;
        ArrayList<Person> cacheItems = null;
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.replace(" ", "");
            try {
                String selection = "name like ?";
                String args[] = {"%" + keyword + "%"};
                cursor = getDatabase(true, false).query("PersonCacheItem", null, selection, args, null, null, "pinyin asc");

                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    cacheItems = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        Person item = readPerson(cursor);
                        if (item.isExtFriend()) {
                            cacheItems.add(item);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return cacheItems;
    }

    /**
     * Name substring search in the cipher store that leaves out the current user; an empty
     * keyword, no match or a failure returns null, while matches that are all the current user
     * give an empty list.
     */
    public List<Person> searchByName(String keyword) {
        com.tencent.wcdb.Cursor cursor = null;
        ArrayList<Person> cacheItems = null;
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.replace(" ", "");
            try {
                String selection = "name like ?";
                String args[] = {"%" + keyword + "%"};
                cursor = getDatabase(false, false).query("PersonCacheItem", null, selection, args, null, null, "pinyin asc");

                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    cacheItems = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        Person item = readPerson(cursor);
                        if (!TextUtils.equals(item.id, CurrentUser.get().id)) {
                            cacheItems.add(item);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return cacheItems;
    }

    /**
     * Phone or space-stripped pinyin substring search in the cipher store that leaves out the
     * current user; ordering and null results work as in searchExtFriendsByPhoneOrPinyin.
     */
    public List<Person> searchNonSelfByPhoneOrPinyin(String keyword) {
        Cursor cursor = null;
        List<Person> cacheItems = null;
        keyword = keyword.replace(" ", "");
        try {
            String selection = "defaultPhone like ? or trim(replace(pinyin,' ','')) like ?";
            String args[] = {"%" + keyword + "%", "%" + keyword + "%"};
            cursor = getDatabase(false, false).query("PersonCacheItem", null, selection, args, null, null, "pinyin asc");

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                cacheItems = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    Person item = readPerson(cursor);
                    if (!TextUtils.equals(item.id, CurrentUser.get().id)) {
                        cacheItems.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
        return cacheItems;
    }

    /**
     * Returns the personId of the first cipher-store row whose name equals the argument exactly,
     * or null for an empty name, no match or a failure.
     */
    public String getPersonIdByName(String name) {
        String personId = null;
        com.tencent.wcdb.Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(name)) {
                String[] columns = new String[]{"personId"};
                String selection = "name=?";
                String[] selectionArgs = new String[]{name};
                cursor = getDatabase(false, false).query("PersonCacheItem", columns, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        personId = cursor.getString(0);
                    }
                }
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return personId;
    }

	/**
	 * Matches the value against the wbUserId column in the cipher store, not against personId.
	 */
	public Person getByPersonIdLocal(String id) {
		return getByWbUserId(false, id);
	}

    /**
     * Picks the store by the id's ext suffix, reads the first match and passes its name through
     * NameUtils.formatName, which the other lookups here do not do. Returns null when missing or
     * on error.
     */
    public Person getByPersonId(String personId) {
        Person person = null;
        Cursor cursor = null;
        try {
            boolean ext = personId != null && personId.endsWith(ServerConfig.extSuffix);
            cursor = getDatabase(ext, false).query("PersonCacheItem", null, "personId=?", new String[]{personId}, null, null, null);
            if (cursor.moveToFirst()) {
                person = readPerson(cursor);
                person.name = NameUtils.formatName(person.name);
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return person;
    }

    /**
     * The store is chosen by whether the oid itself ends with the ext suffix; only the first match
     * is returned.
     */
    public Person getByOid(String oid) {
        Person person = null;
        Cursor cursor = null;
        try {
            boolean ext = oid != null && oid.endsWith(ServerConfig.extSuffix);
            cursor = getDatabase(ext, false).query("PersonCacheItem", null, "oid=?", new String[]{oid}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                person = readPerson(cursor);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return person;
    }

    /**
     * Returns integer keys, not person ids, of synced cipher rows with status bit 0 set whose name
     * contains key, ordered by name; ids starting with 'XT-' or matching 'EXT_%' are excluded.
     */
    public List<Integer> searchIdsByName(String key) {
        List<Integer> ids = new LinkedList<Integer>();
        Cursor cursor = null;
        try {
            String selection = "sychFlag=1 and (status&1)==1 and personId not like 'XT-%' and personId not like 'EXT_%' and name like ?";
            cursor = getDatabase(false, false).query("PersonCacheItem", new String[]{getPersonIdColumn(false)}, selection, new String[]{"%" + key + "%"}, null, null, "name asc");
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return ids;
    }


    /**
     * Same filter as searchIdsByName but matched against pinyin with spaces removed; still ordered
     * by name.
     */
    public List<Integer> searchIdsByPinyin(String key) {
        List<Integer> ids = new LinkedList<Integer>();
        Cursor cursor = null;
        try {
            String selection = "sychFlag=1 and (status&1)==1 and personId not like 'XT-%' and personId not like 'EXT_%' and trim(replace(pinyin,' ','')) like ?";
            cursor = getDatabase(false, false).query("PersonCacheItem", new String[]{getPersonIdColumn(false)}, selection, new String[]{"%" + key + "%"}, null, null, "name asc");
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return ids;
    }

    /**
     * Matches defaultPhone by substring among synced cipher rows with status bit 0 set; unlike the
     * name and pinyin searches it excludes no id patterns and applies no ordering.
     */
    public List<Integer> searchIdsByPhone(String phone) {
        List<Integer> ids = new LinkedList<Integer>();
        Cursor cursor = null;
        try {
            String selection = "sychFlag=1 and (status&1)==1 and defaultPhone like ?";
            cursor = getDatabase(false, false).query("PersonCacheItem", new String[]{getPersonIdColumn(false)}, selection, new String[]{"%" + phone + "%"}, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return ids;
    }

    /**
     * Stores null in lastUseTime, which drops the row from getRecentExtFriends.
     */
    public void clearLastUseTime(String personId) {
        updateLastUseTime(personId, null);
    }

    /**
     * Queries ids in pages of 200 bound as placeholders, so ids need no quoting. Null or empty
     * input returns null. A failing page is logged and skipped while the others still contribute;
     * results follow database order, not input order, and activeOnly keeps only persons for which
     * isAcitived holds.
     */
    public List<Person> queryByIdList(List<String> ids, boolean ext, boolean activeOnly) {
        List<Person> result = null;
        if (ids != null && !ids.isEmpty()) {
            result = new LinkedList<Person>();
            int max = 200;
            int total = ids.size();
            // Example: 450 ids give pageCount = ceil(2.25) = 3.
            int pageCount = (int) Math.ceil((total * 1.0 / max));
            Cursor cursor = null;
            for (int i = 0; i < pageCount; i++) {
                int from = i * max;
                // End index of the page: earlier pages end at (i+1)*200, the last at i*200 plus
                // the remainder, or plus 200 when the total divides evenly. For 450 ids the last
                // page is [400,450); for 400 ids the second page is [200,400).
                int to = i == (pageCount - 1) ? (total % max == 0 ? max : total % max) + i * max : (i + 1) * max;
                List<String> subIds = new ArrayList<String>(ids.subList(from, to));

                StringBuilder sql = new StringBuilder("(");
                String[] args = new String[subIds.size()];
                for (int j = 0; j < subIds.size(); j++) {
                    sql.append("?,");
                    args[j] = subIds.get(j);
                }
                // Drops the trailing comma, turning '(?,?,' into '(?,?' before the closing
                // parenthesis.
                sql.deleteCharAt(sql.length() - 1);
                sql.append(")");

                try {
                    String sql_result = "select * from " + "PersonCacheItem" + " where personId in " + sql.toString();
                    DbOperations db = null;
                    if (ext) {
                        db = PlainDatabase.getInstance();
                    } else {
                        db = CipherDatabase.getInstance();
                    }
                    cursor = db.rawQuery(sql_result, args);
                    while (cursor.moveToNext()) {
                        Person person = PersonDataHelper.getInstance().readPerson(cursor);
                        if (activeOnly) {
                            if (person != null && person.isAcitived()) {
                                result.add(person);
                            }
                        } else {
                            if (person != null) {
                                result.add(person);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.forTag(TAG);
                    Logger.error(e.getMessage());
                } finally {
                    CursorUtils.close(cursor);
                }
            }
        }
        return result;
    }

    /**
     * count is concatenated into the ORDER BY text to add a LIMIT. The limit applies before the
     * isExtFriend filter, so fewer than count people can come back. lastUseTime is a TEXT column,
     * so DESC is a string comparison. Returns null when nothing matches or on error.
     */
    public List<Person> getRecentExtFriends(int count) {
        List<Person> cacheItems = null;
        Cursor cursor = null;
        try {
            String selection = "lastUseTime is not null";
            cursor = getDatabase(true, false).query("PersonCacheItem", null, selection, null, null, null, "lastUseTime DESC limit " + String.valueOf(count));
            if (cursor != null && cursor.moveToFirst()) {
                final int use_count = cursor.getCount();
                cacheItems = new ArrayList<Person>(use_count);
                for (int i = 0; i < use_count; i++) {
                    Person item = readPerson(cursor);
                    if (item.isExtFriend())
                        cacheItems.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }

        return cacheItems;
    }

    /**
     * Finds the cipher-store row whose integer key equals value, the reverse of
     * queryColumnByPersonId.
     */
    public Person getByColumnValue(int value) {
        Person person = null;
        Cursor cursor = null;
        try {
            boolean ext = false;
            cursor = getDatabase(ext, false).query("PersonCacheItem", null, getPersonIdColumn(ext) + "=?", new String[]{value + ""}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                person = readPerson(cursor);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return person;
    }

    /**
     * Returns up to size cipher-store people with status bit 0 set, latest activeTime first. In
     * SQLite & binds tighter than =, so the filter reads as (status & 1) = 1. Null is returned
     * when the query fails before the list is created.
     */
    public List<Person> getActiveLimited(int size) {
        List<Person> result = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder("select * from PersonCacheItem");
            sql.append(" where status & 1=1");
            sql.append(" order by activeTime desc");
            sql.append(" limit ").append(size);
            cursor = getDatabase(false, false).rawQuery(sql.toString(), null);
            cursor.moveToFirst();
            result = new LinkedList<Person>();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                result.add(readPerson(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return result;
    }

    /**
     * 已同步的通讯录记录数是否少于给定数量
     *
     * @param count 比较的数量
     * @return 是否少于该数量
     */
    public boolean isCountBelow(int count) {
        // countSyncedPersons returns the cached value when it is positive, so once a nonzero count
        // is stored the table is not recounted until retryCount is reset; a stored 0 causes a
        // fresh count on each call.
        SessionConfig.retryCount = countSyncedPersons();
        return SessionConfig.retryCount < count;
    }

    /**
     * save or update
     *
     * @param person
     */
    public void saveOne(Person person) {
        // Saves with attach true, so an updated non-ext person also refreshes the matching row in
        // the plain store.
        saveDetail(person, true);
    }

    /**
     * @param person
     * @param attach 是否绑定个人和扩展联系人的关系
     */
    public void saveDetail(Person person, boolean attach) {
        // Builds values much like buildContentValues, with differences: workStatusJson is always
        // written even when null, work_status is never written, and generated pinyin is not
        // trimmed. Updates by personId in the store picked by the id's ext suffix and inserts when
        // no row matched. Errors are logged and swallowed.
        try {
            // The original id is kept so it can be restored after the attach step rewrites
            // person.id.
            String temp = person.id;
            ContentValues values = new ContentValues();
            values.put("personId", StringUtils2.nullToEmpty(person.id));
            values.put("wbUserId", StringUtils2.nullToEmpty(person.wbUserId));
            values.put("name", StringUtils2.nullToEmpty(person.name).trim());
            if (!StringUtils2.isEmpty(person.pinyin)) {
                values.put("pinyin", StringUtils2.nullToEmpty(person.pinyin).trim());
            }
            values.put("defaultPhone", StringUtils2.nullToEmpty(person.defaultPhone));
            values.put("department", StringUtils2.nullToEmpty(person.department));
            if (!StringUtils2.isEmpty(person.jobTitle))
                values.put("jobTitle", StringUtils2.nullToEmpty(person.jobTitle));
            values.put("photoId", StringUtils2.nullToEmpty(person.photoId));
            values.put("photoUrl", StringUtils2.nullToEmpty(person.photoUrl));
            values.put("hasOpened", person.hasOpened);
            values.put("status", person.status);
            if (!StringUtils2.isEmpty(person.clientId)) {
                values.put("clientId", person.clientId);
            }
            values.put("menu", StringUtils2.nullToEmpty(person.menuStr));
            values.put("note", StringUtils2.nullToEmpty(person.note));
            values.put("subscribe", person.subscribe);
            values.put("share", person.share);
            values.put("extstatus", person.extstatus);
            values.put("fold", person.fold);
            values.put("manager", person.manager);
            values.put("reply", person.reply);
            values.put("canUnsubscribe", person.canUnsubscribe);
            values.put("i18nNames", StringUtils2.nullToEmpty(person.i18nNames));
            values.put("activeTime", person.activeTime);
            values.put("greeted", person.greeted);
            values.put("oid", person.oid);
            values.put("eid", person.eid);
            values.put("gender", person.gender);
            values.put("friendRemarks", person.friendRemarks);
            values.put("remindRegisterTime", person.remindRegisterTime);
            values.put("remark_name", person.remark_name);
            values.put("remark_companyname", person.remark_companyname);
            values.put("remark", person.remark);
            values.put("company", person.company);
            values.put("workStatusJson", person.workStatusJson);

            if (!StringUtils2.isEmpty(person.lastUseTime))
                values.put("lastUseTime", person.lastUseTime);
            // Defaults to '#' with 'Z#' as sort key, then overwritten when a pinyin initial from A
            // to Z is found.
            values.put("sortLetter", "#");
            values.put("sortLetterSort", "Z#");

            if (!TextUtils.isEmpty(person.pinyin)) {
                String s = person.pinyin.substring(0, 1).toUpperCase();
                if (s.matches("[A-Z]")) {
                    values.put("sortLetter", s);
                    values.put("sortLetterSort", s);

                }
            } else {
                if (!StringUtils2.isBlank(person.name)) {
                    String pinyin = PinyinUtils.getPinyin(person.name);
                    person.pinyin = pinyin;
                    values.put("pinyin", pinyin);
                    String sl = pinyin.substring(0, 1).toUpperCase();
                    if (sl.matches("[A-Z]")) {
                        person.sortLetter = sl;
                        values.put("sortLetter", sl);
                        values.put("sortLetterSort", sl);
                    }
                }
            }
            boolean ext = person.id != null && person.id.endsWith(ServerConfig.extSuffix);
            int updNum = getDatabase(ext, true).update("PersonCacheItem", values, "personId=?", new String[]{person.id});
            if (updNum == 0) {
                // The insert uses the raw id in place of the empty-string fallback put at the top.
                values.put("personId", person.id);
                getDatabase(ext, true).insert("PersonCacheItem", "", values);
            } else if (attach) {
                if (person.id != null && !person.id.endsWith(ServerConfig.extSuffix)) {
                    person.id = CurrentUser.getExtId(person.wbUserId);
                    if (!TextUtils.isEmpty(person.id)) {
                        updateById(person, true);
                    }
                }
            }
            // Restores the caller's id on the success path.
            person.id = temp;
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error("insertOrUpdate-->PersonDetail", "" + e.getMessage());
        }
    }

    /**
     * 是否是外部人员 plain or cipher
     *
     * @param ext
     * @param phone
     */
    public boolean isExtPerson(boolean ext, String phone) {
        // Reads the first row with this defaultPhone in the chosen store; the result is true only
        // when it exists and its extstatus is 1.
        boolean isExt = false;
        //查询人员是否存在
        Person person = queryByDefaultPhone(ext, phone);
        if (person != null) {
            isExt = person.extstatus == 1;
        }
        return isExt;
    }

    public Person getByPersonIdQuery(String personId, boolean ext) {
        // First row with this personId in the store picked by ext; unlike getByPersonId, the name
        // is not formatted.
        return queryPerson("personId=?", new String[]{personId}, ext);
    }

    public Person getByWbUserId(boolean ext, String wbUserId) {
        // First row with this wbUserId in the chosen store, or null when absent or on error.
        Person person = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase(ext, false).query("PersonCacheItem", null, "wbUserId=?", new String[]{wbUserId}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                person = readPerson(cursor);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.verbose("PersonCacheItem", e.getMessage(), e);
        } finally {
            CursorUtils.close(cursor);
        }
        return person;
    }

    public void updateSubscribe(Person person) {
        // Writes only the subscribe column, and only in the cipher store.
        getDatabase(false, true).execSQL("update PersonCacheItem set subscribe=? where personId=?", new Object[]{person.subscribe, person.id});
    }

    public Person getByWbUserIdQuery(String wbUserId, boolean ext) {
        // Same lookup as getByWbUserId, done through queryPerson.
        return queryPerson("wbUserId=?", new String[]{wbUserId}, ext);
    }

    public Person readBasic(Cursor cursor) {
        // Reads a subset of readPerson's fields from the cursor's current row without moving it:
        // clientId, sychFlag, the subscribe and fold flags, i18nNames, note and menu are not read.
        // A null cursor gives null.
        Person person = null;
        if (cursor != null) {
            person = new Person();
            person.id = cursor.getString(cursor.getColumnIndex("personId"));
            // Falls back to a pid column when personId is null and that column exists.
            if ((person.id == null) && (cursor.getColumnIndex("pid") >= 0)) {
                person.id = cursor.getString(cursor.getColumnIndex("pid"));
            }
            person.wbUserId = getStringColumn(cursor, "wbUserId");
            person.name = StringUtils2.nullToEmpty(getStringColumn(cursor, "name")).trim();
            person.pinyin = getStringColumn(cursor, "pinyin");
            person.defaultPhone = getStringColumn(cursor, "defaultPhone");
            person.department = getStringColumn(cursor, "department");
            person.jobTitle = getStringColumn(cursor, "jobTitle");
            person.photoUrl = getStringColumn(cursor, "photoUrl");
            person.photoId = getStringColumn(cursor, "photoId");
            person.hasOpened = getIntColumn(cursor, "hasOpened");
            person.status = getIntColumn(cursor, "status");
            person.extstatus = getIntColumn(cursor, "extstatus");
            person.oid = getStringColumn(cursor, "oid");
            person.gender = getIntColumn(cursor, "gender");
            person.remindRegisterTime = getStringColumn(cursor, "remindRegisterTime");
            person.remark_name = getStringColumn(cursor, "remark_name");
            person.remark_companyname = getStringColumn(cursor, "remark_companyname");
            person.remark = getStringColumn(cursor, "remark");
            person.company = getStringColumn(cursor, "company");
            person.lastUseTime = getStringColumn(cursor, "lastUseTime");
            person.workStatus = getStringColumn(cursor, "work_status");
            person.sortLetter = getStringColumn(cursor, "sortLetter");
            person.contactName = getStringColumn(cursor, "contactName");
            person.workStatusJson = getStringColumn(cursor, "workStatusJson");

            /* 如果sortLetter 为空就以# 初始化 */
            if (TextUtils.isEmpty(person.sortLetter)) {
                person.sortLetter = "#";
            }

            // company holds JSON; its name field becomes company_name, empty if absent. Invalid
            // JSON is logged and leaves company_name unset.
            if (!StringUtils2.isBlank(person.company)) {
                try {
                    JSONObject companyJo = new JSONObject(person.company);
                    person.company_name = companyJo.optString("name");
                } catch (JSONException e) {
                    Logger.forTag(TAG);
                    Logger.error(e.getMessage());
                }
            }
        }
        return person;
    }

    /**
     * 根据外部人员手机号查
     *
     * @param defaultPhone
     * @return
     */
    public Person getByDefaultPhoneExt(String defaultPhone, boolean ext) {
        // Returns the first row with this defaultPhone whose extstatus is 1, in the store picked
        // by ext.
        return queryPerson("defaultPhone=? and extstatus=1", new String[]{defaultPhone}, ext);
    }

    public Person readPerson(Cursor cursor) {
        // Maps the cursor's current row to a new Person without moving the cursor, so callers
        // position it first. Missing columns read as null or 0 through the column helpers. A null
        // cursor returns null.
        Person person = null;
        if (cursor != null) {
            person = new Person();
            person.id = cursor.getString(cursor.getColumnIndex("personId"));
            // The id comes from personId, then pid, then participantId, taking the first non-null
            // value among the columns that exist.
            if ((person.id == null) && (cursor.getColumnIndex("pid") >= 0)) {
                person.id = cursor.getString(cursor.getColumnIndex("pid"));
            }
            if ((person.id == null) && (cursor.getColumnIndex("participantId") >= 0)) {
                person.id = cursor.getString(cursor.getColumnIndex("participantId"));
            }
            person.wbUserId = getStringColumn(cursor, "wbUserId");
            person.name = StringUtils2.nullToEmpty(getStringColumn(cursor, "name")).trim();
            person.pinyin = getStringColumn(cursor, "pinyin");
            person.defaultPhone = getStringColumn(cursor, "defaultPhone");
            person.department = getStringColumn(cursor, "department");
            person.jobTitle = getStringColumn(cursor, "jobTitle");
            person.photoUrl = getStringColumn(cursor, "photoUrl");
            person.photoId = getStringColumn(cursor, "photoId");
            person.hasOpened = getIntColumn(cursor, "hasOpened");
            person.status = getIntColumn(cursor, "status");
            person.clientId = getStringColumn(cursor, "clientId");
            person.sychFlag = getIntColumn(cursor, "sychFlag");
            person.subscribe = getIntColumn(cursor, "subscribe");
            person.share = getIntColumn(cursor, "share");
            person.extstatus = getIntColumn(cursor, "extstatus");
            person.fold = getIntColumn(cursor, "fold");
            person.manager = getIntColumn(cursor, "manager");
            person.reply = getIntColumn(cursor, "reply");
            person.canUnsubscribe = getIntColumn(cursor, "canUnsubscribe");
            person.i18nNames = getStringColumn(cursor, "i18nNames");
            person.note = getStringColumn(cursor, "note");
            person.menuStr = getStringColumn(cursor, "menu");
            person.activeTime = getStringColumn(cursor, "activeTime");
            person.greeted = getIntColumn(cursor, "greeted");
            person.oid = getStringColumn(cursor, "oid");
            person.eid = getStringColumn(cursor, "eid");
            person.gender = getIntColumn(cursor, "gender");
            person.friendRemarks = getStringColumn(cursor, "friendRemarks");
            person.remindRegisterTime = getStringColumn(cursor, "remindRegisterTime");
            person.remark_name = getStringColumn(cursor, "remark_name");
            person.remark_companyname = getStringColumn(cursor, "remark_companyname");
            person.remark = getStringColumn(cursor, "remark");
            person.company = getStringColumn(cursor, "company");
            person.lastUseTime = getStringColumn(cursor, "lastUseTime");
            person.workStatus = getStringColumn(cursor, "work_status");
            person.sortLetter = getStringColumn(cursor, "sortLetter");
            person.contactName = getStringColumn(cursor, "contactName");
            person.workStatusJson = getStringColumn(cursor, "workStatusJson");

			/* 如果sortLetter 为空就以# 初始化 */
            if (TextUtils.isEmpty(person.sortLetter)) {
                person.sortLetter = "#";
            }

            if (!StringUtils2.isBlank(person.company)) {
                try {
                    JSONObject companyJo = new JSONObject(person.company);
                    person.company_name = companyJo.optString("name");
                } catch (JSONException e) {
                    Logger.forTag(TAG);
                    Logger.error(e.getMessage());
                }
            }
            try {
                // menu holds a JSON array; each element is parsed by MenuItem.parse and appended
                // to person.menu. A bad element stops the loop and is logged, keeping the items
                // added before it.
                if ((person.menuStr != null) && (!"".equals(person.menuStr))) {
                    JSONArray menuArray = new JSONArray(person.menuStr);
                    for (int i = 0; i < menuArray.length(); i++) {
                        JSONObject menuJo = menuArray.getJSONObject(i);
                        person.menu.add(MenuItem.parse(menuJo));
                    }
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            }
        }

        return person;
    }

    public void insertOrUpdate(List<Person> persons) {
        // Saves each person through saveOne in order. When DfineAction.enabledFlag turns false the
        // method returns at once, leaving the remaining persons unsaved and skipping the timing
        // log. A null list does nothing.
        if (persons != null) {
            long start = System.currentTimeMillis();
            int count = persons.size();
            for (Person person : persons) {
                if (!DfineAction.enabledFlag) {
                    return;
                }
                saveOne(person);
            }
            if (count > 0) {
                Logger.info("CACHE", "cache person(" + count + ") use:" + (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * 获取同工作状态
     */
    public HashMap<String, PersonInfo> getWorkStatusMap(ChatGroup group) {

        // Returns wbUserId to PersonInfo for group participants found as cipher-store rows with
        // status bit 0 set. A null group or no usable participant ids returns null, and so does
        // any query error, discarding rows already collected.
        if (group == null)
            return null;

        HashMap<String, PersonInfo> resultMap = null;
        resultMap = new HashMap<String, PersonInfo>();

        // Participants are loaded from the group cache first when the group carries none.
        if (group.paticipant == null || group.paticipant.isEmpty())
            GroupCacheDao.loadPaticipant(group);

        List<String> wbuserIdList = buildWbUserIdBatches(group.paticipant);

        if (wbuserIdList == null) {
            return null;
        }
        Cursor cursor = null;
        for (String wbuserId : wbuserIdList) {
            try {
                // Each batch string from buildWbUserIdBatches is pasted into the IN clause; a null
                // batch turns into IN (null), which matches no row.
                cursor = getDatabase(false, false).rawQuery("select wbUserId, personId, work_status,name,department from  PersonCacheItem where (status&1)==1 and wbUserId in (" + wbuserId + ")", null);
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    // Rows lacking wbUserId or personId are skipped, and a repeated wbUserId keeps
                    // the last row. The name column is stored in teamName.
                    if (!(cursor.getString(0) == null || cursor.getString(1) == null)) {
                        PersonInfo info = new PersonInfo();
                        info.wbUserId = cursor.getString(0);
                        info.personId = cursor.getString(1);
                        info.workStatus = cursor.getString(2);
                        info.teamName = cursor.getString(3);
                        info.department = cursor.getString(4);
                        resultMap.put(cursor.getString(0), info);
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
                return null;
            } finally {
                CursorUtils.close(cursor);
            }
        }

        return resultMap;
    }

    public void saveRecentContacts(List<ChatGroup> groups, boolean ext) {
        // Builds one ContentValues per group whose groupType is 1: personId of its first
        // participant and lastMsgSendTime as lastUseTime, then hands the list to
        // RecentContactCacheItem.insertOrUpdate, which receives an empty list when nothing
        // qualified. Failures there are logged.
        if (groups == null || groups.isEmpty())
            return;

        List<ContentValues> listValues = new ArrayList<ContentValues>();
        for (ChatGroup chatGroup : groups) {
            if (chatGroup.groupType == 1) {
                ContentValues values = new ContentValues();

                // Without cached participant ids, participants are loaded by groupId; a group with
                // no groupId, or whose first loaded participant lacks an id, is skipped.
                if ((chatGroup.paticipantIds == null) || (chatGroup.paticipantIds.isEmpty())) {

                    if ((chatGroup != null) && (!TextUtils.isEmpty(chatGroup.groupId))) {
                        List<Person> persons = GroupCacheItem.loadPaticipant(chatGroup.groupId);
                        if ((persons != null) && (!persons.isEmpty())) {
                            Person person = persons.get(0);
                            if ((person != null) && (!TextUtils.isEmpty(person.id))) {
                                values.put("personId", person.id);
                                values.put("lastUseTime", chatGroup.lastMsgSendTime);
                                listValues.add(values);
                            }
                        }
                    } else {
                        continue;
                    }
                } else {
                    values.put("personId", chatGroup.paticipantIds.get(0));
                    values.put("lastUseTime", chatGroup.lastMsgSendTime);
                    listValues.add(values);
                }
            }
        }
        try {
            RecentContactCacheItem.insertOrUpdate(listValues);
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        }
    }

    public void insertOrUpdateBatch(List<Person> persons, boolean ext) {
        // Runs insertBatch with full updates, so existing rows are overwritten and missing ones
        // inserted.
        insertBatch(persons, false, ext);
    }

    public void deleteByPersonIds(List<String> personIds, boolean ext) {
        // Ids are quoted by ListUtils.toQuotedList and pasted into IN. Rows with extstatus 1
        // survive; because '<>' against NULL is not true in SQL, rows whose extstatus is NULL
        // survive as well. Null or empty input does nothing.
        if (personIds != null && !personIds.isEmpty()) {
            String where = "extstatus<> 1 and personId in (" + ListUtils.toQuotedList(personIds) + ")";
            getDatabase(ext, true).delete("PersonCacheItem", where, null);
        }
    }

    public LinkedList<Person> getByWbUserIds(List<String> wbUserIds, boolean includeExt) {
        // For each id, tries the cipher store by wbUserId, then the plain store when includeExt is
        // set; at most one person per id, in input order. A null list throws.
        LinkedList<Person> result = new LinkedList<Person>();
        for (String wbUserId : wbUserIds) {
            Person person = getByPersonIdLocal(wbUserId);
            if (person != null) {
                result.add(person);
                continue;
            }
            if (includeExt) {
                Person extPerson = getByWbUserId(true, wbUserId);
                if (extPerson != null) {
                    result.add(extPerson);
                }
            }
        }
        return result;
    }

    public List<Person> queryActiveByIdList(List<String> ids, boolean ext) {
        return queryByIdList(ids, ext, true);
    }

    public int countExtStatus() {
        // Counts plain-store rows with extstatus 1 by fetching them all; returns -1, not 0, when
        // none match or the query fails.
        Cursor cns = null;
        int value = -1;
        try {
            cns = getDatabase(true, false).query("PersonCacheItem", null, "extstatus=1", null, null, null, null);
            if (cns != null && cns.moveToFirst()) {
                value = cns.getCount();
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cns);
        }
        return value;
    }

    public List<Person> listExtFriendsSorted() {
        // All plain-store rows with extstatus 1, sorted by sortLetterSort then pinyin so the '#'
        // group comes last; null when nothing matches or on error.
        List<Person> cacheItems = null;
        Cursor cursor = null;
        try {
            String selection = "extstatus is not null and extstatus = 1";
            cursor = getDatabase(true, false).query("PersonCacheItem", null, selection, null, null, null, "sortLetterSort ASC,pinyin ASC");
            if (cursor != null && cursor.moveToFirst()) {
                final int count = cursor.getCount();
                cacheItems = new ArrayList<Person>(count);
                for (int i = 0; i < count; i++) {
                    Person item = readPerson(cursor);
                    if (item != null)
                        cacheItems.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }

        return cacheItems;
    }

    public void deleteXtPersons() {
        // Deletes cipher-store rows whose personId starts with 'XT-'; '-' is literal in LIKE.
        // Errors are logged.
        String sql = "delete from PersonCacheItem where personId like 'XT-%'";
        try {
            getDatabase(false, true).execSQL(sql);
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        }
    }

    /**
     * 计算总共有多少条通讯录记录
     *
     * @return
     */
    private int countSyncedPersons() {
        // Counts synced cipher rows with status >= 0, excluding ids matched by the EXT_ and XT_
        // patterns. A positive SessionConfig.retryCount is returned without querying, and a
        // successful query stores its result there. A missing result row returns 0 early, with the
        // finally block still closing the cursor.
        Cursor cursor = null;
        int num = 0;
        if (SessionConfig.retryCount > 0) {
            num = SessionConfig.retryCount;
        } else {
            try {
                cursor = getDatabase(false, false).rawQuery("select count(*) from PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and p.status>=0 and p.sychFlag=1", null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return num;
                } else {
                    num = cursor.getInt(0);
                    SessionConfig.retryCount = num;
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return num;
    }

    /**
     * Schema of the PersonCacheItem table that the methods above read and write.
     */
    public static final class PersonTable implements TableColumns {

        /**
         * personId is NOT NULL; share and subscribe default to 1, while fold, reply,
         * canUnsubscribe and manager default to 0. contact2 and parttimejob are neither read nor
         * written by this helper. The unique personId index is added separately by
         * createPersonIndex.
         */
        public static final TableSchema TABLE = new CacheTable("PersonCacheItem").addColumn("personId", ColumnDef.ColumnType.TEXT, "NOT NULL").addColumn("wbUserId", ColumnDef.ColumnType.TEXT)
                .addColumn("name", ColumnDef.ColumnType.TEXT).addColumn("pinyin", ColumnDef.ColumnType.TEXT).addColumn("share", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 1")
                .addColumn("defaultPhone", ColumnDef.ColumnType.TEXT).addColumn("department", ColumnDef.ColumnType.TEXT).addColumn("jobTitle", ColumnDef.ColumnType.TEXT)
                .addColumn("photoId", ColumnDef.ColumnType.TEXT).addColumn("photoUrl", ColumnDef.ColumnType.TEXT).addColumn("lastUseTime", ColumnDef.ColumnType.TEXT)
                .addColumn("hasOpened", ColumnDef.ColumnType.INTEGER).addColumn("subscribe", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 1")
                .addColumn("fold", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("reply", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("canUnsubscribe", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("i18nNames", ColumnDef.ColumnType.TEXT)
                .addColumn("menu", ColumnDef.ColumnType.TEXT).addColumn("manager", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("note", ColumnDef.ColumnType.TEXT)
                .addColumn("status", ColumnDef.ColumnType.INTEGER).addColumn("activeTime", ColumnDef.ColumnType.TEXT).addColumn("greeted", ColumnDef.ColumnType.INTEGER)
                .addColumn("oid", ColumnDef.ColumnType.TEXT).addColumn("eid", ColumnDef.ColumnType.TEXT).addColumn("contact2", ColumnDef.ColumnType.TEXT)
                .addColumn("parttimejob", ColumnDef.ColumnType.TEXT).addColumn("sychFlag", ColumnDef.ColumnType.INTEGER).addColumn("clientId", ColumnDef.ColumnType.TEXT)
                .addColumn("extstatus", ColumnDef.ColumnType.INTEGER).addColumn("gender", ColumnDef.ColumnType.INTEGER).addColumn("friendRemarks", ColumnDef.ColumnType.TEXT)
                .addColumn("remindRegisterTime", ColumnDef.ColumnType.TEXT).addColumn("remark_name", ColumnDef.ColumnType.TEXT).addColumn("remark_companyname", ColumnDef.ColumnType.TEXT)
                .addColumn("remark", ColumnDef.ColumnType.TEXT).addColumn("company", ColumnDef.ColumnType.TEXT).addColumn("work_status", ColumnDef.ColumnType.TEXT)
                .addColumn("sortLetter", ColumnDef.ColumnType.TEXT).addColumn("sortLetterSort", ColumnDef.ColumnType.TEXT).addColumn("workStatusJson",ColumnDef.ColumnType.TEXT);
    }

}

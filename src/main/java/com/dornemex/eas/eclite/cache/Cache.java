/*
 * Reads and writes the app's local cache of people, groups, messages and per-user settings through
 * static helpers. Person lists come from raw queries on PersonCacheItem through CipherDatabase.
 * Each list query skips repeated row ids with a HashSet and closes its cursor in a finally block.
 * Message writes go through MsgCacheItem inside a StoreManager transaction, and only after that is
 * the group's last-update time stored. Most settings are read and written through ClientConfig
 * prefixed keys, so each value is stored per user id taken from the shared ChatManager instance.
 */
package com.dornemex.eas.eclite.cache;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.LruCache;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.database.CipherDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class Cache {

	/**
	 * In-memory person cache holding at most 2000 entries, keyed by string.
	 */
	private static LruCache<String, Person> personCache = new LruCache<>(2000);

	/**
	 * Holds the ChatManager instance obtained when the class loads; the prefixed settings below
	 * use its user id as the key prefix.
	 */
	private static ChatManager userSession = ChatManager.getInstance();

	public static String getLastUpdatePersonInfoTime() {
		// Reads the key written by setLastUpdatePersonInfoUpdateTime, not the one written by
		// setLastUpdatePersonInfoTime.
		return ClientConfig.getInstance().getPrefixedString("last_update_person_info_updatetime", userSession.getUserId());

	}

	public static void clearGroupLastFetchTime() {

		// Stores an empty string for the current user rather than removing the key.
		ClientConfig.getInstance().putPrefixedString("group_last_fetch_time", ChatManager.getInstance().getUserId(),
				"");

	}

    public static void clearMessages(){
        MsgCacheItem.clearMessage();
    }

	/*
	 * 加载已同步通讯录的好友
	 */
	public static List<Person> loadSyncedPersons() {
		// Collects rows in name order; ids records each row id already added, so a repeated row is
		// read only once.
		List<Person> list = new LinkedList<Person>();
		Set<Integer> ids = new HashSet<Integer>();
		Cursor cur = null;
		try {
			// In LIKE, the underscore matches any single character, so 'XT_%' also covers ids such
			// as "XT-...". The status tests need bit 0 and bit 2 both set: status 5 (binary 101)
			// passes, status 1 (binary 001) fails.
			cur = CipherDatabase.getInstance().rawQuery(
					"SELECT p.* "
					+ "FROM PersonCacheItem p "
					+ "where p.personId not like 'EXT_%' "
					+ "and p.personId not like 'XT_%' "
					+ "and ((p.status)&1)==1 "
					+ "and ((p.status>>2)&1)==1 "
					+ "and p.sychFlag=1 "
					+ "ORDER BY p.name", null);
			int idx = cur.getColumnIndex(CipherDatabase.getInstance()
					.getIdColumn());
			while (cur.moveToNext()) {
				int id = cur.getInt(idx);
				String personId = cur.getString(cur.getColumnIndex("personId"));
				// Skips the XT-10000 account and the signed-in user even when the query returns
				// them.
				if ("XT-10000".equals(personId) || personId.equals(CurrentUser.get().id)) {
					continue;
				}
				if (!ids.contains(id)) {
					Person p = PersonDataHelper.getInstance().readPerson(cur);
					// Every person from this query is tagged with identity_postion "2" and stort
					// "*" before it is returned.
					p.identity_postion = "2"; // 表示获取的通讯录中的好友
					p.stort = "*";
					ids.add(id);
					list.add(p);
				}
			}
		} catch (Exception x) {
			// Any query or read error is only printed, so the caller gets whatever rows were read
			// before the failure.
			x.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return list;
	}

	public static List<ChatGroup> loadGroupsWithLimit(boolean hasRecentMsg,
			int limit) {
		return GroupCacheItem.loadGroupsHasLimit(hasRecentMsg, limit);
	}

	public static void saveMsgList(String groupId, String lastUpdateTime, List<Message2> list) {
		// Passes an empty group type, so the last-update time always goes to GroupCacheItem.
		saveMsgListInTransaction("", groupId, lastUpdateTime, list);
	}

	public static void saveMsgToDb(String grouType, String groupId,
			Message2 message) {
		if (message == null || TextUtils.isEmpty(groupId)) {
			return;
		}
		// Status 3 is used when a group type is given and 0 otherwise; GroupCacheDao receives it
		// together with the type.
		int status = 0;
		if (!TextUtils.isEmpty(grouType)) {
			status = 3;
		}
		GroupCacheDao groupCacheDao = new GroupCacheDao(MelvenixApplication.getContext(), status, grouType);
		groupCacheDao.updateLastMsg(groupId, message);
	}

	public static void saveMsgListInTransaction(final String grouType,
			String groupId, String lastUpdateTime, List<Message2> list) {
		StoreManager.getInstance().getWritableDb().beginTransaction();
		try {
			for (Message2 message : list) {
				// 保存开关关闭时中止，不提交事务也不更新时间
				if (!DfineAction.enabledFlag) {
					// Returning here still runs the finally block, which calls endTransaction
					// without setTransactionSuccessful, so every message written in this call is
					// rolled back and the time update below is skipped.
					return;
				}
				saveMsg(groupId, message);
			}
			StoreManager.getInstance().getWritableDb().setTransactionSuccessful();
		} finally {
			StoreManager.getInstance().getWritableDb().endTransaction();
		}

		// Runs only after the whole list is committed. A blank group type updates GroupCacheItem;
		// any other type updates PublicGroupCacheItem.
		if (!StringUtils2.isEmpty(lastUpdateTime)) {
			if (StringUtils2.isEmpty(grouType)) {
				GroupCacheItem.updateLastUpdateTime(groupId, lastUpdateTime);
			} else {
				PublicGroupCacheItem.updateLastUpdateTime(groupId, lastUpdateTime);
			}
		}
	}

	public static boolean hasDeptCache() {
		// Calls isCountBelow(2) and returns its negation.
		return !PersonDataHelper.getInstance().isCountBelow(2);
	}

	// -------缓存管理系统设置--------------------------------
	public static boolean isShowNavOrgPersonCount() {
		return ClientConfig.getInstance().getPrefixedBoolean("isShowNavorgPersonCount", userSession.getUserId(), false);
	}

	public static boolean isEnableAllowNotAdminInvited() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_allow_not_admin_invited", userSession.getUserId(), false);
	}

	public static boolean isEnableJoinDept() {
		// Unlike most flags here, this one defaults to true when it has never been set.
		return ClientConfig.getInstance().getPrefixedBoolean("enable_join_dept", userSession.getUserId(), true);
	}

	public static void setEnableJoinDept(boolean isTrue) {
		ClientConfig.getInstance().putPrefixedBoolean("enable_join_dept", userSession.getUserId(), isTrue);
	}

	public static boolean isUseHeadphone() {
		return ClientConfig.getInstance().getPrefixedBoolean("use_headphone", userSession.getUserId(), false);
	}

	public static String getLastCameraImgFileName() {
		return ClientConfig.getInstance().getPrefixedString("last_camera_imgfilename", userSession.getUserId());
	}

	public static String getQuickSendImg() {
		return ClientConfig.getInstance().getPrefixedString("quick_send_img", userSession.getUserId());
	}

	public static void saveGroupFetchTime(String time) {
		// Always stores the group fetch time, but sets the exit-groups time only when it is still
		// empty, so that value keeps the first time recorded.
		setGroupLastFetchTime(ChatManager.getInstance().getUserId(), time);
		if (TextUtils.isEmpty(UserPrefs.getExitGroupsLastUpdateTime())) {
			UserPrefs.setExitGroupsLastUpdateTime(time);
		}
	}

	public static String getLastLoginUserName() {
		String userName = "";
		// Uses the app-wide AppPrefs, not a per-user key, so the value is shared by all accounts
		// on the device.
		userName = AppPrefs.getInstance().getString(
				"last_login_user_name");
		return userName;
	}

	public static String getGroupLastFetchTime(String userName) {
		return ClientConfig.getInstance().getPrefixedString("group_last_fetch_time", userName);
	}

	public static List<Person> getRecentPersons(boolean isInContact) {
		return loadRecentPersons(isInContact, true);
	}

	public static List<Person> getContactPersons(String frstop) {
		// Always includes the signed-in user.
		return Cache.getContactPersonsFiltered(frstop, true);
	}

	// -------配置缓存START--------------------------------
	public static void setEnableAllowNotAdminInvited(boolean isYes) {
		ClientConfig.getInstance().putPrefixedBoolean("enable_allow_not_admin_invited", userSession.getUserId(), isYes);
	}

	public static void setShowNavOrgPersonCount(boolean isYes) {
		ClientConfig.getInstance().putPrefixedBoolean("isShowNavorgPersonCount", userSession.getUserId(), isYes);
	}

	public static boolean isEnablePhoneReceiver() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_phone_receiver", userSession.getUserId(), true);
	}

	public static void setGroupLastFetchTime(String acct, String time) {
		ClientConfig.getInstance().putPrefixedString("group_last_fetch_time", acct, time);

	}

	public static void setLastUpdatePersonInfoTime(long time) {
		// Stores the number as a decimal string, for example 1700 becomes "1700".
		ClientConfig.getInstance().putPrefixedString("last_update_person_info_time", userSession.getUserId(), time + "");
	}

	public static void setLastUpdatePersonInfoUpdateTime(String time) {
		ClientConfig.getInstance().putPrefixedString("last_update_person_info_updatetime", userSession.getUserId(), time);

	}

	public static boolean isEnableShowIconStatus() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_showicon_status", userSession.getUserId(), false);
	}
	
	public static boolean isEnableGestureStatus() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_GESTURE_status", userSession.getUserId(), false);
	}

	public static boolean isEnableShowIconDesktop() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_showicon_desktop", userSession.getUserId(), true);
	}

	public static boolean isEnableShowPushDialog() {
		return ClientConfig.getInstance().getPrefixedBoolean("enable_show_pushdialog", userSession.getUserId(), true);
	}

	public static void setLastLoginUserName(String userName) {
		AppPrefs.getInstance().putString("last_login_user_name",
				userName);
	}

	public static void setLastCameraImgFileName(String imgFileName) {
		ClientConfig.getInstance().putPrefixedString("last_camera_imgfilename", userSession.getUserId(), imgFileName);
	}

	public static void setLast3gNo(String accountName) {
		AppPrefs.getInstance().putString("last_3g_no", accountName);

	}

	public static void saveMsg(String groupId, Message2 msg) {
		// Passes true for hasNew, so every message saved this way is written as new.
		saveMsgToCache(groupId, msg, true);

	}

	public static void saveMsgToCache(final String groupId, final Message2 msg,
			final boolean hasNew) {

		MsgCacheItem.insertOrUpdate(groupId, msg, hasNew);
		if ("XT-10001".equals(msg.fromUserId)) {
			TodoMsgStatusCacheItem.insertOrUpdate(groupId, msg, true);
		}

	}

	public static List<Message2> getMsgsFromCache(String groupId, String dir) {
		return MsgCacheItem.loadMsgFromCache2(
				groupId, dir, "");
	}

	public static void deleteMsg(String groupId, Message2 msg) {
		MsgCacheItem.delete(groupId, msg);

	}

	public static Person getPersonByPersonId(String personId) {
		return PersonDataHelper.getInstance().getByPersonIdLocal(personId);

	}

	public static Person getPersonByWbId(String wbId) {
		return PersonDataHelper.getInstance().getByPersonId(wbId);

	}

	/**
	 * 先按 personId 在本地查找，找不到再按 wbUserId 查找
	 * 
	 * @param personId
	 * @return
	 */
	public static Person getPersonByAnyId(String personId) {
		Person person = null;

		// An id ending in the external suffix is looked up locally with the suffix removed
		// (replace removes every occurrence). If nothing is found, the wbUserId lookup below uses
		// the original string, suffix included.
		if (personId.endsWith(ServerConfig.extSuffix)) {
			person = Cache.getPersonByPersonId(personId.replace(
					ServerConfig.extSuffix, ""));
		} else {
			person = Cache.getPersonByPersonId(personId);
		}

		if (person == null) {
			person = Cache.getPersonByWbId(personId);
		}

		return person;

	}

	public static void updateGroupVdCount(String groupId) {
		// Counts the group's unread items in MsgCacheItem and writes that count onto the group
		// record.
		int count = MsgCacheItem.getUnreadVdCount(groupId);
		GroupCacheItem.updateVdCount(groupId, count);
	}

	public static String getSingleGroupIdByKey(String key) {
		return GroupCacheItem.getSingleGroupId(key);
	}

	public static ChatGroup loadGroupById(String groupId) {
		// Passes the id as the second argument of loadGroup, whereas loadGroup(groupId) below
		// passes it as the first.
		return GroupCacheItem.loadGroup("", groupId);
	}

	public static String getGroupUpdateLastUpdateTime(String groupId) {
		return GroupCacheItem.getUpdateLastUpdateTime(groupId);
	}

	public static ChatGroup loadGroup(String groupId) {
		return GroupCacheItem.loadGroup(groupId, "");
	}
	
	public static List<Person> loadRecentPersons(boolean addExtPerson, boolean addSelf) {
		Cursor cur = null;

		List<Person> list = new ArrayList<Person>();
		List<Person> extList = new ArrayList<Person>();
		Set<Integer> ids = new HashSet<Integer>();
		try {
			// Returns at most the 50 most recently used synced people with bit 0 of status set;
			// rows without a lastUseTime are excluded.
			cur = CipherDatabase
					.getInstance()
					.rawQuery(
							"SELECT DISTINCT p.* FROM PersonCacheItem p where p.personId not like 'XT_%' "
									+ "and ((p.status)&1)==1 and p.sychFlag=1 and p.lastUseTime is not null "
									+ "ORDER BY p.lastUseTime DESC limit 50",
							null);

			int idx = cur.getColumnIndex(CipherDatabase.getInstance().getIdColumn());
			while (cur.moveToNext()) {
				int id = cur.getInt(idx);
				String personId = cur.getString(cur.getColumnIndex("personId"));
				// The signed-in user is skipped only when addSelf is false.
				if (ids.contains(id)
						|| !addSelf && TextUtils.equals(CurrentUser.get().id, personId)) {
					continue;
				}

				if ("XT-10000".equals(personId)) {
					continue;
				}

				Person p = PersonDataHelper.getInstance().readPerson(cur);

				ids.add(id);
				list.add(p);

			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}

		}

		// External friends are added only when addExtPerson is true and an application context
		// exists; the list is capped at 50 as well.
		if (addExtPerson) {
			if (MelvenixApplication.getContext() != null) {
				PersonDataHelper ph = PersonDataHelper.getInstance();
				List<Person> extDatas = ph.getRecentExtFriends(50);
				if (extDatas != null) {
					extList.addAll(extDatas);
				}
			}
		}
		// mergePersons drops external friends whose wbUserId is blank or already present in list.
		List<Person> resList = mergePersons(list, extList);
		if (resList != null && resList.size() > 0) {
			// Sorts the merged list by lastUseTime with String.compareTo in reverse order, so the
			// newest comes first when the times compare correctly as text.
			Collections.sort(resList, new Comparator<Person>() {
				@Override
				public int compare(Person lhs, Person rhs) {
					return compareByLastUseTime(lhs, rhs);
				}

				private int compareByLastUseTime(Person lhs, Person rhs) {
					return rhs.lastUseTime.compareTo(lhs.lastUseTime);
				}
			});
		}
		return resList;
	}


    public static List<Person> getSubscribedPublicAccounts(int subscribe) {
        List<Person> list = new LinkedList<Person>();
        Set<Integer> ids = new HashSet<Integer>();
        Cursor cur = null;
        try {
            // The subscribe value is bound as a parameter. When it is 1 the query also requires
            // canUnsubscribe=1, so accounts that cannot be unsubscribed are left out.
            cur = CipherDatabase
                    .getInstance()
                    .rawQuery("SELECT * FROM PersonCacheItem where "
                                    + " " +
                                    "personId like 'XT-%' and subscribe=? "
                                    + (subscribe == 1 ? "and canUnsubscribe=1 "
                                    : "")
                                    + "ORDER BY name",
                            new String[] { subscribe + "" });

            int idx = cur.getColumnIndex(CipherDatabase.getInstance()
                    .getIdColumn());
            while (cur.moveToNext()) {
                int id = cur.getInt(idx);
                String personId = cur
                        .getString(cur.getColumnIndex("personId"));
                if (personId.equals(CurrentUser.get().id)) {
                    continue;
                }

                if (!ids.contains(id)) {
                    // Builds the Person from the columns listed below instead of calling
                    // readPerson.
                    Person p = new Person();
                    p.id = cur.getString(cur.getColumnIndex("personId"));
                    p.name = cur.getString(cur.getColumnIndex("name"));
                    p.photoUrl = cur.getString(cur.getColumnIndex("photoUrl"));
                    p.photoId = cur.getString(cur.getColumnIndex("photoId"));
                    p.hasOpened = cur.getInt(cur.getColumnIndex("hasOpened"));
                    p.subscribe = cur.getInt(cur.getColumnIndex("subscribe"));
                    p.reply = cur.getInt(cur.getColumnIndex("reply"));
                    p.manager = cur.getInt(cur.getColumnIndex("manager"));
                    p.i18nNames = cur.getString(cur
                            .getColumnIndex("i18nNames"));
                    p.canUnsubscribe = cur.getInt(cur
                            .getColumnIndex("canUnsubscribe"));

                    p.note = cur.getString(cur
                            .getColumnIndex("note"));

                    p.menuStr = cur.getString(cur
                            .getColumnIndex("menu"));

                    // A bad menu JSON is ignored: items parsed before the error stay in p.menu and
                    // the person is still returned.
                    try {
                        if (p.menuStr != null && !"".equals(p.menuStr)) {
                            JSONArray array = new JSONArray(p.menuStr);

                            for (int i = 0; i < array.length(); i++) {

                                p.menu.add(MenuItem.parse(array
                                        .getJSONObject(i)));

                            }
                        }
                    } catch (Exception e) {

                    }

                    ids.add(id);
                    list.add(p);
                }

            }
        } catch (Exception x) {
            x.printStackTrace();

        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return list;
    }
	public static Person getPersonByIdCached(int id) {
		if (personCache == null) {
			personCache = new LruCache<String, Person>(20);
		}
		// Looks up by the numeric row id turned into a string, and on a miss loads the person from
		// the database by that value.
		Person p = personCache.get("" + id);
		if (p == null) {
			p = PersonDataHelper.getInstance().getByColumnValue(id);
			if (p != null) {
				personCache.put(p.id, p);
			}
		}
		if (p != null) {
			// A null pinyin is normalised to "" and pinyins is split from it on spaces: "zhang
			// san" gives ["zhang", "san"], and "" gives [""].
			if (p.pinyin == null) {
				p.pinyin = "";
			}
			if (p.pinyins == null) {
				p.pinyins = p.pinyin.split(" ");
			}
		}

		return p;
	}
	
	/**
	 * Returns null when groupId is empty or the group has no participant list; otherwise returns a
	 * new list without null entries.
	 */
	public static List<Person> getGroupParticipants(String groupId) {
		List<Person> result = null;
		if (!com.melvenix.android.util.StringUtils2.isEmpty(groupId)) {
			ChatGroup group = Cache.loadGroup(groupId);
			if (group != null && group.paticipant != null) {
				result = new ArrayList<Person>();
				for (int i = 0; i < group.paticipant.size(); ++i) {
					Person person = group.paticipant.get(i);
					if (person != null) {
						final String personId = person.id;
						// An external person who is not an external friend and has no wbUserId
						// gets everything before the last occurrence of ServerConfig.extSuffix.
						// This changes the Person objects that come from the loaded group.
						if (person.isExtPerson() && !person.isExtFriend()
								&& TextUtils.isEmpty(person.wbUserId)) {
							person.wbUserId = personId.substring(0, personId.lastIndexOf(ServerConfig.extSuffix));
						}
						
						// Every returned participant has isShowInSelectViewBottm set to false.
						person.isShowInSelectViewBottm = false;
						result.add(person);
					}
				}
			}
		}
		return result;
	}

	public static void updatePersonCache(Person p) {
		if (p != null) {
			if (personCache == null) {
				personCache = new LruCache<String, Person>(20);
			}
			// Removes the cached entry before writing, so a later getPersonByIdCached call reads
			// the database again; false is passed on to updatePerson.
			personCache.remove(p.id);
			PersonDataHelper.getInstance().updatePerson(p, false);
		}
	}
	
	
	public static void setT9DataVersion(int version) {
		ClientConfig.getInstance().putPrefixedInt("cache_t9_data_version", userSession.getUserId(), version);

	}

	public static List<Person> getContactPersonsFiltered(String frstop, boolean showme) {
		Cursor cur = null;
		List<Person> list = new LinkedList<Person>();
		Set<Integer> ids = new HashSet<Integer>();
		try {

			// SQL applies AND before OR, so the query returns the XT-10000 row plus all synced,
			// status-bit-0 people whose ids do not match 'EXT_%' or 'XT_%'.
			cur = CipherDatabase
					.getInstance()
					.rawQuery(
							"SELECT * FROM PersonCacheItem where personId = 'XT-10000' or "
									+ "((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%' ORDER BY sortLetterSort ASC,pinyin ASC",
							null);

			int idx = cur.getColumnIndex(CipherDatabase.getInstance()
					.getIdColumn());
			while (cur.moveToNext()) {
				int id = cur.getInt(idx);
				String personId = cur
						.getString(cur.getColumnIndex("personId"));
				if (ids.contains(id)) {
					continue;
				}
				if (!showme && CurrentUser.get().id.equals(personId)) {
					continue;
				}
				// "contact_main" keeps every row, XT-10000 included. "contact_select" keeps every
				// row except XT-10000. Any other value, null included, skips every row and gives
				// an empty list.
				if (!"contact_main".equals(frstop)
						&& (!"contact_select".equals(frstop) || "XT-10000"
								.equals(personId))) {
					continue;
				}

				Person p = PersonDataHelper.getInstance().readPerson(cur);
				ids.add(id);
				list.add(p);
			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return list;
	}

	// 合并列表：otherPersons 中 wbUserId 不为空且与 persons 中不重复的才加入
	public static List<Person> mergePersons(List<Person> persons, List<Person> otherPersons) {
		// Every entry of persons is kept in its original order; entries from otherPersons are
		// appended after them.
		List<Person> newList = new ArrayList<Person>();
		newList.addAll(persons);
		for (Person otherPerson : otherPersons) {
			// Stays true until an entry in persons with a non-blank wbUserId equals the other
			// person's wbUserId. For example, with persons holding a, blank and b, another person
			// b is not added and c is.
			boolean isExit = true;
			String otherWbUserId = otherPerson.wbUserId;
			if (!StringUtils2.isBlank(otherPerson.wbUserId)) {
				for (Person person : persons) {
					final String wbUserId = person.wbUserId;
					if (!StringUtils2.isBlank(person.wbUserId)) {
						isExit = !otherWbUserId.equals(wbUserId);
						if (!isExit) {
							break;
						}
					}
				}
				if (isExit) {
					newList.add(otherPerson);
				}
			}
		}
		return newList;
	}
}

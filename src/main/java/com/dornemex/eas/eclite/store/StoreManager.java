/*
 * Keeps one shared SQLite (WCDB) database of cache tables and routes all reflective record writes
 * through it. The constructor clears and re-registers every table record; each registration caches
 * its column names, and the record is then handed to StoreOpenHelper, which reads the shared
 * static registeredTables list. The first call to getWritableDatabase on the helper runs onCreate,
 * onUpgrade or onDowngrade. onUpgrade rebuilds any table whose stored CREATE text differs from the
 * generated one, copies over the columns that the old and new tables share, then runs one-off data
 * fixes gated by the old version. The static insert, update and delete helpers all go through the
 * singleton's writable handle.
 */
package com.dornemex.eas.eclite.store;

import android.content.Context;
import android.util.Pair;

import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.HybridLocalStorageItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgSliceCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.cache.SignRemindNewCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.cache.TodoNoticeCacheItem;
import com.dornemex.eas.eclite.cache.TodoNoticeTagCacheItem;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineItem;
import com.galvonex.checkin.data.database.CheckinSignItem;
import com.galvonex.checkin.data.database.CheckinSignOfflineItem;
import com.galvonex.im.forcetop.ForceTopPubTable;
import com.galvonex.im.group.classify.cache.GroupMemberCacheItem;
import com.galvonex.route.action.CreateGroupJudgeAction;
import com.galvonex.ui.todonoticenew.data.TodoNoticeNewCacheItem;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoreManager {

	private static StoreManager instance = null;
	/**
	 * Lazily builds the singleton under the class lock, so concurrent first callers share one
	 * instance and one helper.
	 */
	public static StoreManager getInstance() {
		synchronized(StoreManager.class) {
			if (instance == null) {
				instance = new StoreManager(CursorUtils.getAppContext());
			}
		}
		return instance;
	}

	public static SQLiteDatabase getDatabase(){
		// Static shortcut used by code that needs the raw writable handle rather than the record
		// helpers.
		return StoreManager.getInstance().getWritableDb();
	}


	/**
	 * Builds, upgrades and downgrades the schema from the StoreRecord list that the enclosing
	 * class registered before this helper was created.
	 */
	public static class StoreOpenHelper extends BaseDatabaseHelper {

		private Context context;

		public StoreOpenHelper(Context context, String dbPath, String dbName, int dbVersion) {
			// The version handed to the superclass is always the static dbVersion; the dbVersion
			// argument is not used.
			super(context, dbPath, dbName, null, StoreManager.dbVersion);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// Creates tables in registration order; an empty create statement returns from the
				// method, so later tables and onDatabaseReady are skipped.
				for (StoreRecord record:registeredTables) {
					String create_SQL = record.getCreateSQL();
					if(StringUtils2.isEmpty(create_SQL)) {
						return;
					}
					Logger.info(TAG, create_SQL);
					db.execSQL(create_SQL);

					String post_create_SQL = record.getPostCreatSQL();
					if (!StringUtils2.isEmpty(post_create_SQL)) {
						Logger.info(TAG, post_create_SQL);
						db.execSQL(post_create_SQL);
					}
				}
				onDatabaseReady(context, this, db);
			} catch (SQLException e) {
				Logger.error(TAG, "appdb create error:", e);
			}


		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.warn(TAG, "Downgrade database from version " + oldVersion + " to " + newVersion);
			// Rows are deleted but the tables are kept, and onCreate then reruns the create
			// statements; any SQLException from those is caught and logged inside onCreate.
			for (StoreRecord record:registeredTables) {
				db.delete(record.getStoreName(), null, null);
			}
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info(TAG, "db update  oldversion:" + oldVersion + "   newversion:" + newVersion);
			Cursor cursor = null;

			// 数据库更新前先查询原数据库的表
			Map<String, String> sqlMap = new HashMap<String, String>();
			try {
				// Collects each existing table name with its stored CREATE text; if this query
				// fails, every registered table is treated as new.
				cursor = db.rawQuery(
						"select name, sql from sqlite_master where type=?",
						new String[] { "table" });
				cursor.moveToFirst();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					sqlMap.put(
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("sql")));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Logger.verbose(TAG, e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			for (StoreRecord record:registeredTables) {
				boolean isNewTable = !sqlMap.containsKey(record.getStoreName());
				// SQLite keeps the CREATE text exactly as it was executed, so any textual
				// difference in the generated SQL, such as an added field, forces a rebuild.
				if (!isNewTable && record.getCreateSQL().equals(sqlMap.get(record.getStoreName()))) {
					Logger.info(TAG, record.getStoreName() + " not need update");
					continue;
				}
				// 表结构有变化时先改名为临时表，改名成功才迁移数据
				boolean isMoveData = false;
				if (!isNewTable) {
					try {
						// Renaming keeps the old rows for copying; if the rename fails the old
						// table is dropped and its data is lost.
						db.execSQL("ALTER TABLE " + record.getStoreName()
								+ " RENAME TO " + record.getStoreName()
								+ "_tmp");
						isMoveData = true;
						Logger.info(TAG, "move " + record.getStoreName()
								+ " to tmptable");
					} catch (Exception e) {
						Logger.info(TAG, "DROP TABLE IF EXISTS "
								+ record.getStoreName());
						db.execSQL("DROP TABLE IF EXISTS "
								+ record.getStoreName());
					}
				}
				String create_SQL = record.getCreateSQL();
				Logger.info(TAG, create_SQL);
				db.execSQL(create_SQL);

				if (isMoveData) {
					// Lower-cased column names of the freshly created table, used to decide which
					// old columns can be carried over.
					Set<String> columns = new HashSet<String>();
					try {
						cursor = db.rawQuery("select * from "
								+ record.getStoreName() + " limit 1",
								new String[] {});
						cursor.moveToFirst();
						for (String name : cursor.getColumnNames()) {
							columns.add(name.toLowerCase(Locale.US));
						}
					} catch (Exception e) {
						Logger.verbose(TAG, e.getMessage(), e);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}

					// Joins old columns that still exist. For example, old columns rid, groupId,
					// name and new columns rid, groupId, status give "rid,groupid", so row ids are
					// kept as well.
					String colStr = "";
					try {
						cursor = db.rawQuery("select * from "
								+ record.getStoreName() + "_tmp limit 1",
								new String[] {});
						cursor.moveToFirst();
						for (String name : cursor.getColumnNames()) {
							name = name.toLowerCase(Locale.US);
							if (columns.contains(name)) {
								if (colStr.length() > 0) {
									colStr += ",";
								}
								colStr += name;
							}
						}
					} catch (Exception e) {
						Logger.verbose(TAG, e.getMessage(), e);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
					// With no shared columns nothing is copied, but the temporary table is still
					// dropped.
					if (colStr.length() > 0) {
						Logger.info(TAG,
								"move " + record.getStoreName()
										+ " data");
						db.execSQL("insert into " + record.getStoreName()
								+ " (" + colStr + ") select " + colStr
								+ " from " + record.getStoreName() + "_tmp");
					}

					db.execSQL("DROP TABLE IF EXISTS "
							+ record.getStoreName() + "_tmp");
					Logger.info(TAG, "DROP " + record.getStoreName()
							+ " tmptable");
				}

				// Post-create SQL runs for every rebuilt or new table, after its data has been
				// copied.
				String post_creat_SQL = record.getPostCreatSQL();
				if (!StringUtils2.isEmpty(post_creat_SQL)) {
					Logger.info(TAG, post_creat_SQL);
					db.execSQL(post_creat_SQL);
				}
			}

			// The version fixes below are cumulative: an install upgraded from version 30 runs
			// every block in order, and one from 60 runs only the 66, 67 and 154 blocks.
			if (oldVersion < 34 ) {
				db.execSQL("update GroupCacheItem set lastChangedTime = lastMsgSendTime");
			}

			if (oldVersion < 36){
				CacheMigrator.migrate();
			}

			if (oldVersion < 55 ) {
				db.execSQL("update GroupCacheItem set stickFlag=10 where groupType=8");
			}

			if(oldVersion<66){
				try{
					db.execSQL("delete from MsgCacheItem where groupId in (select groupId from GroupCacheItem where groupType=8)");
					db.execSQL("update GroupCacheItem set lastUpdateTime=''"+
							" where groupType=8");
				} catch(Exception e){
					Logger.verbose(TAG, e.getMessage(), e);
				} finally{
					if(null != cursor && !cursor.isClosed()){
						cursor.close();
					}
				}
				// Upgrading from below 66 sets stickFlag to 0 here, and the 67 block then sets it
				// to 5, so 5 is the final value.
				db.execSQL("update GroupCacheItem set stickFlag=0, status=7"
						+" where groupId='Android_PublicAccount'");
			}

			if (oldVersion < 67 ) {
				db.execSQL("update GroupCacheItem set stickFlag=5, status=7"
						+" where groupId='Android_PublicAccount'");
			}

			if(oldVersion < 154) {
				try {
					long start = System.currentTimeMillis();
					// Collects each group's participant ids as one comma-joined string, limited to
					// groups with at most 20 participants.
					cursor = db.rawQuery("select groupId,GROUP_CONCAT(personId) as personIds from " +
							"participantCacheItem group by(groupId) having count(personId) <= 20",null);
					int count = cursor.getCount();
					List<String> members = new ArrayList<>();
					List<Pair<String, String>> updateList = new ArrayList<>(count);
					while(cursor.moveToNext()){
						if(cursor.getColumnIndex("personIds") != -1 && cursor.getColumnIndex("groupId") != -1){
							String personIds = cursor.getString(cursor.getColumnIndex("personIds"));
							members.clear();
							members.addAll(Arrays.asList(personIds.split(",")));
							// members is reused for each row and filled from the split ids before
							// hashing.
							String md5 = CreateGroupJudgeAction.hashSortedMembers(members);
							String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
							updateList.add(new Pair<>(groupId,md5));
						}
					}
					int updateListSize = updateList.size();
					int batch = 50;
					// Number of batch statements, rounded up. For example, count 120 gives 120/50
					// = 2, plus 1 for the remainder of 20, so 3 statements covering 50, 50 and 20
					// groups.
					int updateCount = count/batch + ((count % batch > 0) ? 1 : 0);
					for(int i = 0;i<updateCount;i++){
						StringBuilder builder = new StringBuilder();
						// Each statement is a single CASE update that maps every groupId in the
						// batch to its hash, with the WHERE list limiting it to those groups.
						builder.append("update GroupCacheItem set participantsMD5 = ");
						builder.append("case groupId ");
						for(int j=0;j<batch;j++){
							int position = i * batch + j;
							if(position >= updateListSize){
								break;
							}
							builder.append(" when '");
							builder.append(updateList.get(position).first);
							builder.append("' then '");
							builder.append(updateList.get(position).second+"'");
						}
						builder.append(" end where groupId in (");
						for(int k=0;k<batch;k++){
							int position = i * batch + k;
							if(position >= updateListSize){
								break;
							}
							builder.append("'"+updateList.get(position).first+"'");
							builder.append(",");
						}
						// Removes the trailing comma left after the last quoted groupId.
						builder.deleteCharAt(builder.length()-1);
						builder.append(")");
						db.execSQL(builder.toString());
					}
					long end = System.currentTimeMillis();
					Logger.info(TAG,"更新md5整个流程结束更新时间=="+((end - start)/1000.0) +"秒  count="+count);
				} catch (Exception e) {
					Logger.error(TAG,e.getMessage(),e);
				} finally {
					if(null != cursor && !cursor.isClosed()){
						cursor.close();
					}
				}
			}

			// Runs the readiness hook once the schema and data fixes have been applied.
			onDatabaseReady(context, this, db);
		}
	};

	/**
	 * The constructor replaces this with "xt" before the helper is built.
	 */
	private String dbName = "appdb";
	private String dbPath = "";
	private StoreOpenHelper dbHelper;

	private SQLiteDatabase writableDb;
	private SQLiteDatabase readableDb;

	private static final String TAG = "StoreManager";
	/**
	 * Shared with StoreOpenHelper, which iterates it to create and migrate tables; clear empties
	 * it before registration.
	 */
	static List<StoreRecord> registeredTables = new ArrayList<StoreRecord>();
	static List<StoreRecord> pendingTables = new ArrayList<StoreRecord>();
	/**
	 * Bumping this makes the helper run onUpgrade with the previous value as oldVersion.
	 */
	private static int dbVersion = 155;

	private StoreManager(Context context) {

		// The file name and directory must be set before createHelper uses them.
		dbName = "xt";
		dbPath = AppPaths.getDbDir();
		
		// register tables here
		clear();
		registerAll(
				DraftCacheItem.DUMY,
				GroupCacheItem.DUMY,
				MsgCacheItem.DUMY,
				ParticipantCacheItem.DUMY,
				PersonCacheItem.DUMY,
				InviteCacheItem.DUMY,
				PublicGroupCacheItem.DUMY,
				NewColleaguesCacheItem.DUMY,
				TodoMsgStatusCacheItem.DUMY,
				MsgUnreadCacheItem.DUMY,
				TodoNoticeCacheItem.DUMY,
				TagCacheItem.DUMY,
				TagRingCacheItem.DUMY,
				SignRemindNewCacheItem.DUMY,
				TodoNoticeTagCacheItem.DUMY,
				AppListCacheItem.DUMY,
				GroupAppListCacheItem.DUMY,
				RedCircleAppListCacheItem.DUMY,
				ChatTopCacheItem.DUMY,
				TodoNoticeNewCacheItem.DUMY,
				MsgSliceCacheItem.DUMY,
				GroupMemberCacheItem.DUMY,
				ForceTopPubTable.DUMY,
                HybridLocalStorageItem.DUMY,
				CheckinSignConfigOfflineItem.DUMY,
				CheckinSignItem.DUMY,
				CheckinSignOfflineItem.DUMY,
				RecentContactCacheItem.DUMY
		);

		// The helper must exist before openDatabases, which is what triggers onCreate or
		// onUpgrade; createHelper opens the databases itself, so the second call finds both
		// handles set and does nothing.
		createHelper(context);
		openDatabases();
	}

	public static void register(StoreRecord r) {
		// Column names are computed once here and served later by getColumnsOf and
		// StoreRecord.getCOLS.
		tableColumns.put(r.getStoreName(), r.genCOLS());
		registeredTables.add(r);
	}

	public static void registerAll(StoreRecord... records) {
		for (StoreRecord r:records) {
			register(r);
		}
	}

	public static void insert(StoreRecord item) throws Exception {
		// Stores the new row id in rid, which is what isPersisted and later update and delete
		// calls rely on.
		item.rid = getInstance().writableDb.insert(item.getStoreName(), null, item.getValues());
	}

	/**
	 * wherearg is raw SQL with no bound arguments; passing null deletes every row in the record's
	 * table.
	 */
	public static void deleteWhere(StoreRecord record,String wherearg){
		getInstance().writableDb.delete(record.getStoreName(),wherearg,null);
	}

	public static void update(StoreRecord item) throws Exception {
		// The row is found by rid, so a record that was never stored (rid -1) updates nothing.
		getInstance().writableDb.update(item.getStoreName(), item.getValues(), "rid=" + item.rid, null);
	}

	/**
	 * Maps each store name to the column array that genCOLS produced at registration.
	 */
	static HashMap<String, String[]> tableColumns = new HashMap<String, String[]>();
	public static void clear() {
		tableColumns.clear();
		registeredTables.clear();
		pendingTables.clear();
	}

	public static void delete(StoreRecord item) throws Exception {
		getInstance().writableDb.delete(item.getStoreName(), "rid=" + item.rid, null);
	}

	public static String[] getColumnsOf(String store_name) {
		return tableColumns.get(store_name);
	}

	private void createHelper(Context context) {
		dbHelper = new StoreOpenHelper(context, dbPath,
				dbName, dbVersion);
		reset();
		openDatabases();
	}

	/**
	 * Closes both handles and drops the singleton, so the next getInstance call constructs a new
	 * instance and helper.
	 */
	public static synchronized void reset() {
		if (instance != null) {
			if (instance.writableDb != null && instance.writableDb.isOpen()) {
				instance.writableDb.close();
				instance.writableDb = null;
			}
			if (instance.readableDb != null && instance.readableDb.isOpen()) {
				instance.readableDb.close();
				instance.readableDb = null;
			}

			instance = null;

		}
	}

	/**
	 * Make sure databases has been created.
	 */
	private void openDatabases() {
		// Fetches each handle only while it is null; the helper returns an open database after any
		// create or migration step has run.
		synchronized (StoreManager.class) {
			if (writableDb == null) {
				writableDb = dbHelper.getWritableDatabase();
			}

			if (readableDb == null) {
				readableDb = dbHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * Empty hook invoked at the end of onCreate and onUpgrade.
	 */
	protected static void onDatabaseReady(Context context, StoreOpenHelper storeOpenHelper, SQLiteDatabase sqLiteDatabase) {
	}

	public SQLiteDatabase getWritableDb() {
		// Reopens handles that are null, so callers always get a handle fetched through the
		// helper.
		openDatabases();
		return writableDb;
	}

	public SQLiteDatabase getReadableDb() {
		openDatabases();
		return readableDb;
	}

}

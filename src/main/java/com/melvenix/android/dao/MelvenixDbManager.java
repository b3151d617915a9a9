/*
 * Chooses and manages the SQLite databases the DAOs work on. A lazily built MelvenixDbOpenHelper
 * singleton owns melvenix.db. getDatabase and getDatabaseByName route each request either to that
 * helper or to the StoreManager database, according to a network id or a database name. The nested
 * helper creates the registered table schemas on first open and runs createOrUpdate plus
 * version-based contact resets when the version rises. On a downgrade it clears and then recreates
 * tables. createTables and createOfflineTables empty either a broad list or a cache subset of the
 * helper's tables, and DBLock is a shared monitor that writers such as AttachmentDao hold around
 * their writes.
 */
package com.melvenix.android.dao;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.AppCategoryDao.AppCategoryTable;
import com.melvenix.android.dao.AppCenterDataHelper.AppCenterTable;
import com.melvenix.android.dao.AttachmentDao.DocumentsTable;
import com.melvenix.android.dao.CacheDao.AttachmentTable;
import com.melvenix.android.dao.ChatAppCacheSchema.ChatAppCacheTable;
import com.melvenix.android.dao.ChatCacheDao.ChatCacheTable;
import com.melvenix.android.dao.CommonAdCache.CommonAdTable;
import com.melvenix.android.dao.ConfigCacheDao.ConfigCacheTable;
import com.melvenix.android.dao.OrgInfoDao.DepartmentTable;
import com.melvenix.android.dao.DraftDao.DraftTable;
import com.melvenix.android.dao.EmotionDao.EmotionTable;
import com.melvenix.android.dao.GroupCacheDao.GroupTableSchema;
import com.melvenix.android.dao.MsgCacheDao.MsgCacheTable;
import com.melvenix.android.dao.MsgCacheDao.MsgUnreadCacheTable;
import com.melvenix.android.dao.MsgSliceDao.MsgSliceTable;
import com.melvenix.android.dao.MyCompanyDao.MyCompanyTable;
import com.melvenix.android.dao.MyFileRecentDao.MyFileRecentTable;
import com.melvenix.android.dao.NetworkDao.NetworkTable;
import com.melvenix.android.dao.ParticipantCacheDao.ParticipantCacheTable;
import com.melvenix.android.dao.PersonCacheDao.PersonCacheTable;
import com.melvenix.android.dao.PersonDataHelper.PersonTable;
import com.melvenix.android.dao.PhonePeopleDao.PhonePeopleTable;
import com.melvenix.android.dao.PortalModelDao.PortalModelTable;
import com.melvenix.android.dao.RecommendPortalDao.RecommendPortalTable;
import com.melvenix.android.dao.SearchHistoryDao.SearchHistoryTable;
import com.melvenix.android.dao.StatusTimelineDao.StatusTimelineTable;
import com.melvenix.android.dao.TodoDao.TodoTable;
import com.melvenix.android.dao.TodoNoticeCacheDao.TodoNoticeCacheTable;
import com.melvenix.android.dao.TodoNoticeTagCacheDao.TodoNoticeTagCacheTable;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.store.StoreManager;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.galvonex.account.login.db.LoginStorage.LoginTable;
import com.galvonex.checkin.dao.SignDao.SignTable;
import com.galvonex.checkin.dao.SignOfflineDao.SignOfflineTable;
import com.galvonex.checkin.dao.SignReminderDao.SignReminderTable;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineHelper;
import com.galvonex.checkin.data.database.CheckinSignHelper.SignDBInfo;
import com.galvonex.checkin.data.database.CheckinSignOfflineHelper.SignOfflineDBInfo;
import com.galvonex.ui.todonoticenew.data.TodoNoticeNewDataHelper.TodoNoticeDBInfo;
import com.galvonex.utils.Logger;

public class MelvenixDbManager {
    /**
     * One helper per process. getHelper builds it on demand, and closeHelper closes and discards
     * it, so the next getHelper call opens a fresh one.
     */
    private static MelvenixDbOpenHelper instance;
    /**
     * Code that synchronises on this object, such as AttachmentDao.deleteDocument, runs one at a
     * time. This lock is separate from the class lock that guards getHelper and closeHelper.
     */
    public static final Object DBLock = new Object();

    /**
     * 获取指定数据库用来做相关事务操作
     */
    public static SQLiteDatabase getDatabase(String networkId, boolean writable) {
        // Ids that ChatGroup.isExtGroupByGroupId accepts get this class's melvenix.db helper, and
        // every other id goes to the StoreManager database. writable picks the writable or
        // readable handle on either side.
        if (ChatGroup.isExtGroupByGroupId(networkId)) {
            if (writable) {
                return getHelper().getWritableDatabase();
            } else {
                return getHelper().getReadableDatabase();
            }
        } else {
            if (writable) {
                return StoreManager.getDatabase();
            } else {
                return StoreManager.getInstance().getReadableDb();
            }
        }
    }

    /**
     * 返回内网或者外网的数据库
     */
    public static SQLiteDatabase getDatabaseByName(String dbName, boolean writable) {
        // Only names ending with ServerConfig.extSuffix get the helper's database. A null name or
        // any other ending falls through to the StoreManager database.
        if (dbName != null && dbName.endsWith(ServerConfig.extSuffix)) {
            if (writable) {
                return getHelper().getWritableDatabase();
            } else {
                return getHelper().getReadableDatabase();
            }
        } else {
            if (writable) {
                return StoreManager.getDatabase();
            } else {
                return StoreManager.getInstance().getReadableDb();
            }
        }
    }

    /**
     * 获取数据库DB
     */
    public static synchronized MelvenixDbOpenHelper getHelper() {
        // The method is synchronized so that two threads asking at once cannot build two helpers.
        // The helper always gets the context from MelvenixApplication.getContext.
        if (instance == null) {
            instance = new MelvenixDbOpenHelper(MelvenixApplication.getContext());
        }
        return instance;
    }

    /**
     * 关闭数据库
     */
    public static synchronized void closeHelper() {
        // Closing the helper also closes the database handles it opened, so callers must fetch a
        // new handle through getHelper afterwards.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public static void createTables() {
        // getWritableDatabase opens the database first, so onCreate or onUpgrade may run before
        // any clearing starts.
        SQLiteDatabase mDb = getHelper().getWritableDatabase();
        createAllTables(mDb);
    }

    /**
     * Calls clearTable, not createTable, on each listed schema in order. LoginTable,
     * PortalModelTable, RecommendPortalTable, AppCenterTable and EmotionTable are absent from this
     * list and are left as they are.
     */
    private static void createAllTables(SQLiteDatabase database) {
        StatusTimelineTable.TABLE.clearTable(database);
        DraftTable.TABLE.clearTable(database);
        NetworkTable.TABLE.clearTable(database);
        SignTable.TABLE.clearTable(database);
        SignOfflineTable.TABLE.clearTable(database);
        TodoTable.TABLE.clearTable(database);
        DocumentsTable.TABLE.clearTable(database);
        AttachmentTable.TABLE.clearTable(database);
        ChatCacheTable.TABLE.clearTable(database);
        DepartmentTable.TABLE.clearTable(database);
        MyFileRecentTable.TABLE.clearTable(database);
        SearchHistoryTable.TABLE.clearTable(database);
        MyCompanyTable.TABLE.clearTable(database);
        PhonePeopleTable.TABLE.clearTable(database);
        ConfigCacheTable.TABLE.clearTable(database);
        AppCategoryTable.TABLE.clearTable(database);
        GroupTableSchema.TABLE.clearTable(database);
        PersonTable.TABLE.clearTable(database);
        ParticipantCacheTable.TABLE.clearTable(database);
        MsgCacheTable.TABLE.clearTable(database);
        MsgUnreadCacheTable.TABLE.clearTable(database);
        SignReminderTable.TABLE.clearTable(database);
        TodoNoticeCacheTable.TABLE.clearTable(database);
        TodoNoticeDBInfo.TABLE.clearTable(database);
        ChatAppCacheTable.TABLE.clearTable(database);
        CommonAdTable.TABLE.clearTable(database);
        TodoNoticeTagCacheTable.TABLE.clearTable(database);
        MsgSliceTable.TABLE.clearTable(database);
        PersonCacheTable.TABLE.clearTable(database);
        // 清空离线考勤配置文件表
        CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.clearTable(database);
        //清空考勤缓存表
        SignDBInfo.TABLE.clearTable(database);
        SignOfflineDBInfo.TABLE.clearTable(database);
    }

    /**
     * 清理缓存表
     */
    public static void createOfflineTables() {
        // Clears only the company, contact, group, message, to-do notice and check-in cache
        // tables, a subset of createAllTables. Any exception is caught and ignored, so a failure
        // part way through leaves the later tables uncleared with no sign to the caller.
        try {
            SQLiteDatabase mDb = getHelper().getWritableDatabase();
            MyCompanyTable.TABLE.clearTable(mDb);
            PhonePeopleTable.TABLE.clearTable(mDb);
            GroupTableSchema.TABLE.clearTable(mDb);
            PersonTable.TABLE.clearTable(mDb);
            ParticipantCacheTable.TABLE.clearTable(mDb);
            MsgCacheTable.TABLE.clearTable(mDb);
            MsgUnreadCacheTable.TABLE.clearTable(mDb);
            TodoNoticeCacheTable.TABLE.clearTable(mDb);
            TodoNoticeDBInfo.TABLE.clearTable(mDb);
            TodoNoticeTagCacheTable.TABLE.clearTable(mDb);
            MsgSliceTable.TABLE.clearTable(mDb);
            PersonCacheTable.TABLE.clearTable(mDb);
            // 清空离线考勤配置文件表
            CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.clearTable(mDb);
            //清空考勤缓存表
            SignDBInfo.TABLE.clearTable(mDb);

            //清空离线打卡表
            SignOfflineDBInfo.TABLE.clearTable(mDb);
        } catch (Exception e) {

        }
    }

    /**
     * The framework calls onCreate for a new database, onUpgrade when the stored version is below
     * databaseVer, and onDowngrade when it is above.
     */
    public static class MelvenixDbOpenHelper extends SQLiteOpenHelper {
        private static final String databaseName = "melvenix.db";
        /**
         * Raising this number makes each existing install run onUpgrade once on its next open. A
         * new schema needs adding to both createTables and upgradeTables so that fresh and
         * upgraded installs match.
         */
        private static final int databaseVer = 155;

        /**
         * Private, so instances come only from MelvenixDbManager.getHelper.
         */
        private MelvenixDbOpenHelper(Context context) {
            super(context, databaseName, null, databaseVer);
        }

        /**
         * Full creation pass for a brand-new database. MsgCacheDao.createMsgIndex runs right after
         * the message cache table is created.
         */
        private void createTables(SQLiteDatabase db) {
            StatusTimelineTable.TABLE.createTable(db);
            DraftTable.TABLE.createTable(db);
            NetworkTable.TABLE.createTable(db);
            // 打卡
            SignTable.TABLE.createTable(db);
            SignOfflineTable.TABLE.createTable(db);

            LoginTable.TABLE.createTable(db);
            TodoTable.TABLE.createTable(db);
            DocumentsTable.TABLE.createTable(db);
            AttachmentTable.TABLE.createTable(db);
            ChatCacheTable.TABLE.createTable(db);

            PortalModelTable.TABLE.createTable(db);
            RecommendPortalTable.TABLE.createTable(db);
            DepartmentTable.TABLE.createTable(db);
            MyFileRecentTable.TABLE.createTable(db);
            SearchHistoryTable.TABLE.createTable(db);

            MyCompanyTable.TABLE.createTable(db);
            PhonePeopleTable.TABLE.createTable(db);
            ConfigCacheTable.TABLE.createTable(db);
            AppCategoryTable.TABLE.createTable(db);
            AppCenterTable.TABLE.createTable(db);
            GroupTableSchema.TABLE.createTable(db);

            PersonTable.TABLE.createTable(db);

            ParticipantCacheTable.TABLE.createTable(db);
            MsgCacheTable.TABLE.createTable(db);
            MsgCacheDao.createMsgIndex(db);
            MsgUnreadCacheTable.TABLE.createTable(db);
            SignReminderTable.TABLE.createTable(db);
            TodoNoticeCacheTable.TABLE.createTable(db);
            TodoNoticeDBInfo.TABLE.createTable(db);
            EmotionTable.TABLE.createTable(db);
            ChatAppCacheTable.TABLE.createTable(db);
            CommonAdTable.TABLE.createTable(db);
            TodoNoticeTagCacheTable.TABLE.createTable(db);
            MsgSliceTable.TABLE.createTable(db);
            PersonCacheTable.TABLE.createTable(db);
            // 建立离线考勤配置文件表
            CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.createTable(db);
            SignDBInfo.TABLE.createTable(db);
            SignOfflineDBInfo.TABLE.createTable(db);
        }

        /**
         * Runs createOrUpdate on each listed schema on every upgrade, whatever the old version.
         * PersonTable and the message index are missing here because onUpgrade handles them after
         * this pass.
         */
        private void upgradeTables(SQLiteDatabase db) {
            StatusTimelineTable.TABLE.createOrUpdate(db);
            DraftTable.TABLE.createOrUpdate(db);
            NetworkTable.TABLE.createOrUpdate(db);

            // checkin create
            SignTable.TABLE.createOrUpdate(db);
            SignOfflineTable.TABLE.createOrUpdate(db);

            LoginTable.TABLE.createOrUpdate(db);
            TodoTable.TABLE.createOrUpdate(db);
            DocumentsTable.TABLE.createOrUpdate(db);
            AttachmentTable.TABLE.createOrUpdate(db);
            ChatCacheTable.TABLE.createOrUpdate(db);

            PortalModelTable.TABLE.createOrUpdate(db);
            RecommendPortalTable.TABLE.createOrUpdate(db);
            DepartmentTable.TABLE.createOrUpdate(db);
            MyFileRecentTable.TABLE.createOrUpdate(db);
            SearchHistoryTable.TABLE.createOrUpdate(db);

            MyCompanyTable.TABLE.createOrUpdate(db);
            PhonePeopleTable.TABLE.createOrUpdate(db);
            ConfigCacheTable.TABLE.createOrUpdate(db);
            AppCategoryTable.TABLE.createOrUpdate(db);
            AppCenterTable.TABLE.createOrUpdate(db);
            GroupTableSchema.TABLE.createOrUpdate(db);

            ParticipantCacheTable.TABLE.createOrUpdate(db);
            MsgCacheTable.TABLE.createOrUpdate(db);
            MsgUnreadCacheTable.TABLE.createOrUpdate(db);
            SignReminderTable.TABLE.createOrUpdate(db);
            TodoNoticeCacheTable.TABLE.createOrUpdate(db);
            TodoNoticeDBInfo.TABLE.createOrUpdate(db);
            EmotionTable.TABLE.createOrUpdate(db);
            ChatAppCacheTable.TABLE.createOrUpdate(db);
            CommonAdTable.TABLE.createOrUpdate(db);
            TodoNoticeTagCacheTable.TABLE.createOrUpdate(db);
            MsgSliceTable.TABLE.createOrUpdate(db);
            PersonCacheTable.TABLE.createOrUpdate(db);
            // 建立离线考勤配置文件表
            CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE.createOrUpdate(db);
            SignDBInfo.TABLE.createOrUpdate(db);
            SignOfflineDBInfo.TABLE.createOrUpdate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.info("MelvenixDbBuilder", "MelvenixDbBuilder onCreate() 执行");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info("MelvenixDbBuilder", "MelvenixDbBuilder onUpgrade() 执行");
            // All other schemas are brought up to date first. The version checks below then only
            // reset sync state and cached contacts before PersonTable is handled.
            upgradeTables(db);

            //更新联系人时兼容老版本
            if (oldVersion < 80) {
                // For example, an upgrade from 79 to 155 clears this time and also takes the
                // below-148 branch. An upgrade from 150 skips both resets and only refreshes
                // PersonTable and the indexes.
                com.dornemex.eas.eclite.cache.Cache.setLastUpdatePersonInfoUpdateTime("");
            }
            // Below 148 the person cache is emptied and its sync time reset so contacts are
            // fetched again. In every case PersonTable is brought up to date and its index ensured.
            if (oldVersion < 148) {
                //重新拉取个人信息
                UserPrefs.setContactExtFriendUpdateTime("");
                // A null where clause deletes every row in this table.
                db.delete("XTContactExtPersonCacheItem", null, null);
                PersonDataHelper.PersonTable.TABLE.createOrUpdate(db);
                PersonDataHelper.createPersonIndex(db);
            } else {
                PersonDataHelper.PersonTable.TABLE.createOrUpdate(db);
                PersonDataHelper.createPersonIndex(db);
            }
            // Runs on every upgrade whatever oldVersion is, because upgradeTables does not create
            // the message index.
            MsgCacheDao.createMsgIndex(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.forTag("MelvenixDbBuilder");
            Logger.warn("Downgrade database(" + databaseName + ") from version " + oldVersion + " to " + newVersion);
            // The tables in createAllTables are cleared, then onCreate runs the full createTables
            // pass. Tables missing from createAllTables keep their rows.
            createAllTables(db);
            onCreate(db);
        }
    }
}

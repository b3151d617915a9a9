/*
 * Checks whether the person cache has to be rebuilt for the database mode chosen by the offline
 * encryption flag, and performs the rebuild. needsDbMigration checks whether the active database's
 * PersonCacheItem table has rows. In encrypted mode it also checks that both the cipher database
 * and the external database have the sortLetter column. rebuildPersonCache blanks the sync
 * timestamps and empties the person data. It then drops the personId index on both databases,
 * upgrades each table and recreates a unique index on it.
 */
package com.galvonex.utils;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.database.CipherDatabase;
import com.galvonex.database.DbUpgrader;

/**
 * 描述: 用来处理非加密转加密或加密转非加密数据库迁移操作
 */
public final class DbMigrationHelper {
    private static final String TAG = DbMigrationHelper.class.getSimpleName();

    /**
     * 是否需要迁移
     */
    public static boolean needsDbMigration() {
        Logger.i(TAG, "开始检查是否需要做数据库迁移");

        // 特殊机型跳过迁移
        if (DbUpgrader.isSpecialDevice()) {
            // Special devices never migrate, whatever the encryption flag says.
            return false;
        }

        // isEncryptDb的值是从离线参数拉取
        boolean isEncryptMode = AppSettings.isEncryptDbEnable();
        Logger.i(TAG, "开始检查是否需要做数据库迁移，离线参数值：" + isEncryptMode);

        // The row check runs first, so an empty cipher table reports migration before either
        // column check is reached.
        if (isEncryptMode) {
            /**
             * 1. 离线参数(或者初始化)为加密数据库
             * 1.1 查加密数据库，如果没有人员数据则需要迁移
             * 1.2 再检查加密数据库和外部数据库的PersonCacheItem表字段，缺字段则需要执行升级脚本
             */
            if (!hasPersonRows(CipherDatabase.getInstance().getSqlDatabase())) {
                Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中没有人员数据，需要迁移");
                return true;
            } else if (!DbUpgrader.columnExists(CipherDatabase.getInstance().getSqlDatabase(), "PersonCacheItem",
                    "sortLetter")) {
                Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中版本小于2，需要执行升级脚本");
                return true;
            } else if (!DbUpgrader.columnExists(MelvenixDbManager.getHelper().getWritableDatabase(), "PersonCacheItem",
                    "sortLetter")) {
                Logger.i(TAG, "[外部数据库]PersonCacheItem表中版本小于148，需要执行升级脚本");
                return true;
            } else {
                Logger.i(TAG, "[加密数据库]内部PersonCacheItem表中有人员数据，不需要迁移");
                return false;
            }
        } else {
            /**
             * 2. 离线参数非加密，查外部数据库
             */
            if (!hasPersonRows(StoreManager.getDatabase())) {
                Logger.i(TAG, "[非加密数据库]内部PersonCacheItem表中没有人员数据，需要迁移");
                return true;
            } else {
                Logger.i(TAG, "[非加密数据库]内部PersonCacheItem表中有人员数据，不需要迁移");
                return false;
            }
        }
    }

    /**
     * 重建PersonCache
     */
    public static void rebuildPersonCache() {
        // The stored last-update times are blanked because the cached person data they refer to is
        // deleted below.
        Cache.setLastUpdatePersonInfoUpdateTime("");
        Cache.clearGroupLastFetchTime();
        UserPrefs.setPublicAccountLastUpdateTime("");

        StoreManager.getDatabase().execSQL("DELETE FROM PersonCacheItem");

        UserPrefs.setExtFriendUpdateTime("");
        // 清除掉旧的索引，PersonCacheItem_PID
        CipherDatabase.getInstance().getSqlDatabase().execSQL("DROP INDEX IF EXISTS PersonCacheItem_PID;");
        MelvenixDbManager.getHelper().getWritableDatabase().execSQL("DROP INDEX IF EXISTS PersonCacheItem_PID;");

        PersonDataHelper.PersonTable.TABLE.createOrUpdate(MelvenixDbManager.getHelper().getWritableDatabase());

        CipherDatabase.getInstance().clear();

        DbUpgrader upgrader = new DbUpgrader();
        upgrader.upgradeTable(CipherDatabase.getInstance().getSqlDatabase());
        // 创建新的索引，PersonCacheItem_PID
        CipherDatabase.getInstance().getSqlDatabase()
                .execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");

        upgrader.upgradeTable(MelvenixDbManager.getHelper().getWritableDatabase());
        // 创建新的索引，PersonCacheItem_PID
        MelvenixDbManager.getHelper().getWritableDatabase()
                .execSQL("CREATE UNIQUE INDEX if not exists PersonCacheItem_PID ON PersonCacheItem(personId);");
    }

    /**
     * PersonCacheItem表中是否有人员数据
     */
    private static boolean hasPersonRows(SQLiteDatabase database) {
        // Stays false for a null database or any query error.
        boolean result = false;

        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT count(*) AS rows FROM PersonCacheItem", null);
                // count(*) always yields exactly one row, so reading column 0 after moveToFirst
                // gives the total.
                cursor.moveToFirst();
                int rows = cursor.getInt(0);
                result = rows > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }

        return result;
    }
}

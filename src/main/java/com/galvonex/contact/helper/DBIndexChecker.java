/*
 * Ensures the person cache table PersonCacheItem has the PersonCacheItem_PID index in two
 * databases, CipherDatabase and PlainDatabase. For each one, checkIndexes queries sqlite_master
 * for that index; if it is missing, duplicate person rows are deleted first and then
 * PersonDataHelper creates the index. All database work happens in one RxJava subscription, and
 * the outcome is delivered through IndexCheckCallback.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.database.CipherDatabase;
import com.galvonex.database.DbOperations;
import com.galvonex.database.PlainDatabase;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 数据库索引是否创建检查
 */
public class DBIndexChecker {

    private static DBIndexChecker instance;

    private DBIndexChecker() {
    }

    public static DBIndexChecker getInstance() {
        if (instance == null) {
            synchronized (DBIndexChecker.class) {
                instance = new DBIndexChecker();
            }
        }
        return instance;
    }

    /**
     * 创建索引前清理重复的人员数据
     */
    private void clearDuplicates(DbOperations db) {
        // Errors from the delete are caught here and not rethrown, so checkIndexes goes on to
        // create the index even if the cleanup failed.
        try {
            Logger.i("DBIndexUploadChecker", "\u5f00\u59cb\u66f4\u65b0...");
            // For every personId only the row with the largest rowid survives: rows 3, 7 and 9
            // sharing one personId leave only row 9, and rows with a unique personId are
            // untouched.
            db.execSQL("delete from PersonCacheItem where PersonCacheItem.rowid not in(select max(PersonCacheItem.rowid) from PersonCacheItem group by personId)");
            Logger.i("DBIndexUploadChecker", "\u5220\u9664\u7ed3\u675f...");
        } catch (Exception e) {
        }
    }

    private boolean isInternalIndexMissing() {
        // Defaults to false, so when the query throws the index is treated as present and no
        // repair is attempted for this database.
        boolean result = false;
        SQLiteDatabase db = CipherDatabase.getInstance().getSqlDatabase();
        Cursor cursor = null;
        try {
            // The index is looked up in sqlite_master by its exact name; zero matching rows means
            // it is missing.
            cursor = db.query("sqlite_master", null, "type = 'index' and name = 'PersonCacheItem_PID'", null, null, null, null);
            if (cursor.getCount() <= 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5185\u90e8\u7d22\u5f15\u5b58\u5728\u629b\u9519...".concat(String.valueOf(e.getMessage())));
        } finally {
            CursorUtils.close(cursor);
        }
        return result;
    }

    private boolean isExternalIndexMissing() {
        // Same rule as the internal check: a failed query means no repair.
        boolean result = false;
        Cursor cursor = null;
        try {
            // Unlike the internal check, the query goes through PlainDatabase itself rather than
            // its raw SQLiteDatabase.
            cursor = PlainDatabase.getInstance()
                    .query("sqlite_master", null, "type = 'index' and name = 'PersonCacheItem_PID'", null, null, null, null);
            if (cursor.getCount() <= 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5916\u90e8\u7d22\u5f15\u5b58\u5728\u629b\u9519..." + e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
        return result;
    }

    /**
     * Each database is checked and repaired in turn on the io thread; the callback runs on the
     * main thread and gets true, or false when the check throws.
     */
    public void checkIndexes(final IndexCheckCallback callback) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5185\u90e8\u4eba\u5458\u8868\u662f\u5426\u6709\u7d22\u5f15");
                // The internal database is handled fully before the external one is checked; an
                // exception from createPersonIndex here ends the subscription, skips the external
                // database and reports false.
                if (isInternalIndexMissing()) {
                    Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5185\u90e8\u4eba\u5458\u8868\u662f\u6ca1\u6709\u7d22\u5f15\uff0c\u9700\u8981\u66f4\u65b0,,,");
                    Logger.i("DBIndexUploadChecker", "\u5f00\u59cb\u6e05\u9664\u91cd\u590d\u4eba\u5458\u6570\u636e");
                    clearDuplicates(CipherDatabase.getInstance());
                    Logger.i("DBIndexUploadChecker", "\u6e05\u9664\u5b8c\u6bd5\uff0c\u5f00\u59cb\u521b\u5efa\u7d22\u5f15");
                    // The index is created on the raw SQLiteDatabase behind CipherDatabase, the
                    // same one the check queried.
                    PersonDataHelper.createPersonIndex(CipherDatabase.getInstance().getSqlDatabase());
                    Logger.i("DBIndexUploadChecker", "\u521b\u5efa\u7d22\u5f15\u6210\u529f");
                    Logger.i("DBIndexUploadChecker", "\u6d41\u7a0b\u7d50\u675f");
                } else {
                    Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5185\u90e8\u4eba\u5458\u8868\u662f\u6709\u7d22\u5f15");
                }

                if (isExternalIndexMissing()) {
                    Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5916\u90e8\u4eba\u5458\u8868\u662f\u6ca1\u6709\u7d22\u5f15\uff0c\u9700\u8981\u66f4\u65b0,,,");
                    Logger.i("DBIndexUploadChecker", "\u5f00\u59cb\u6e05\u9664\u91cd\u590d\u4eba\u5458\u6570\u636e");
                    clearDuplicates(PlainDatabase.getInstance());
                    Logger.i("DBIndexUploadChecker", "\u6e05\u9664\u5b8c\u6bd5\uff0c\u5f00\u59cb\u521b\u5efa\u7d22\u5f15");
                    // The plain database is cleaned through PlainDatabase, but its index is
                    // created through the MelvenixDbManager helper's database.
                    PersonDataHelper.createPersonIndex(MelvenixDbManager.getHelper().getWritableDatabase());
                    Logger.i("DBIndexUploadChecker", "\u521b\u5efa\u7d22\u5f15\u6210\u529f");
                    Logger.i("DBIndexUploadChecker", "\u6d41\u7a0b\u7d50\u675f");
                } else {
                    Logger.i("DBIndexUploadChecker", "\u5224\u65ad\u5916\u90e8\u4eba\u5458\u8868\u662f\u6709\u7d22\u5f15");
                }
                // Reached whenever neither index creation threw, whether or not a repair was
                // needed; because a failed check counts as present, true does not prove both
                // indexes exist.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // callback may be null; the check and repair still run, only the report is
                // skipped.
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.i("DBIndexUploadChecker", String.valueOf(throwable.getMessage()));
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    public interface IndexCheckCallback {
        void onResult(boolean result);
    }
}

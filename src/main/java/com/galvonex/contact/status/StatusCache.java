/*
 * Keeps contacts' work-status JSON in the local PersonCacheItem table in step with the server.
 * refreshWorkStatus pulls changes since a timestamp on an io thread. It then either writes one
 * shared status into qualifying contacts that have none, or upserts rows per person. On success it
 * stores the new timestamp and posts a WorkStatusChangedEvent. fetchPersonWorkStatus pulls one
 * person's status and upserts it without posting an event. A static AtomicBoolean makes
 * refreshWorkStatus return early while a refresh is in flight.
 */
package com.galvonex.contact.status;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.event.WorkStatusChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.ServerConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.database.CipherDatabase;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.contact.status.request.UserStatusByIdsRequest;
import com.galvonex.contact.status.request.UserStatusUpdatesRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatusCache {

    /**
     * Set when a refresh starts and cleared in the main-thread consumer once its result arrives.
     * While it is set, refreshWorkStatus returns at once without sending a request.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);

    private static StatusCache instance = null;

    private StatusCache() {

    }

    /**
     * Returns a lazily created single instance. The only state the class keeps is the static
     * syncing flag.
     */
    public static StatusCache getInstance() {
        if (instance == null) {
            synchronized (StatusCache.class) {
                instance = new StatusCache();
            }
        }
        return instance;
    }

    /**
     * Looks only at the first entry: the list counts as the fixed-id list when that entry's
     * personId equals "000000". Callers pass a non-empty list, because get(0) would throw on an
     * empty one.
     */
    private boolean isSystemPersonList(List<WorkStatus> list) {
        WorkStatus workStatus = list.get(0);
        if (workStatus == null || TextUtils.isEmpty(workStatus.getPersonId())) {
            return false;
        }
        if (workStatus.getPersonId().equals("000000")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 系统广播状态：写入到尚无状态的联系人
     */
    private boolean updateWorkStatusJson(String jsonObject) {
        // Returns true for null or empty input without touching the database, and returns false if
        // the update throws.
        boolean result = true;
        if (!TextUtils.isEmpty(jsonObject)) {
            SQLiteDatabase database = CipherDatabase.getInstance().getSqlDatabase();
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("workStatusJson", jsonObject);
                // A row gets the value only if all of these hold: its personId is not XT-10000,
                // its status has the lowest bit set, its sychFlag is 1, and its workStatusJson is
                // null or empty. Rows that already hold a status are left alone.
                String whereString = "personId != 'XT-10000' and ((status)&1)==1 and sychFlag=1 and (workStatusJson is null or workStatusJson = '')";
                database.update("PersonCacheItem", values, whereString, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
            } finally {
                // Calling endTransaction without setTransactionSuccessful rolls the update back.
                // Errors while ending the transaction are swallowed, so the method still returns.
                try {
                    if (database != null && database.inTransaction())
                        database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public void refreshWorkStatus(final long updateTime, final long lastUpdateTime, final String type) {
        if (syncing.get()) {
            return;
        }
        syncing.set(true);
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // result stays false for a failed or null response and for an empty list,
                        // so the stored timestamp is not advanced in those cases.
                        boolean result = false;
                        UserStatusUpdatesRequest request = new UserStatusUpdatesRequest(null);
                        request.setLastUpdateTime(lastUpdateTime);
                        request.setType(type);
                        NetworkResponse2 response = RequestManager.getInstance()
                                .executeSync(request);
                        if (response != null && response.isSuccess()) {
                            // The bulk write runs only for a fixed-id first entry with non-empty
                            // JSON. Any other list is upserted row by row by personId.
                            List<WorkStatus> statusList = (List<WorkStatus>) response.getResult();
                            if (statusList != null && !statusList.isEmpty()) {
                                if (isSystemPersonList(statusList)) {
                                    WorkStatus workStatus = statusList.get(0);
                                    if (workStatus != null && !TextUtils.isEmpty(workStatus.getJsonObject())) {
                                        result = updateWorkStatusJson(workStatus.getJsonObject());
                                    } else {
                                        result = false;
                                    }
                                } else {
                                    result = saveWorkStatusList(statusList);
                                }
                            }
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The flag is cleared on the main thread whatever the result, so a later
                        // call can refresh again.
                        syncing.set(false);
                        if (result) {
                            /**
                             * 保存更新时间
                             */
                            UserPrefs.setStatusLastUpdateTime(updateTime);
                            /**
                             * 发消息通知刷新
                             */
                            BusProvider.postToMainThread(new WorkStatusChangedEvent());
                        }
                    }
                });

    }

    /**
     * 按 personId 更新或插入联系人状态
     */
    public boolean saveWorkStatusList(List<WorkStatus> statusList) {
        // A null or empty list returns true with no database work. All rows are written in one
        // transaction, so an exception anywhere rolls back every row and returns false.
        boolean result = true;
        if (statusList != null && !statusList.isEmpty()) {
            SQLiteDatabase database = CipherDatabase.getInstance().getSqlDatabase();
            try {
                database.beginTransaction();
                for (WorkStatus workStatus : statusList) {
                    String personId = workStatus.getPersonId();
                    // For the signed-in user's row, the in-memory CurrentUser copy is updated too,
                    // before the database write.
                    if (TextUtils.equals(personId, CurrentUser.get().id)) {
                        CurrentUser.get().setWorkStatusJson(workStatus.getJsonObject());
                    }
                    ContentValues values = new ContentValues();
                    values.put("personId", personId);
                    values.put("workStatusJson", workStatus.getJsonObject());
                    String whereString = "personId = ?";
                    // Upsert: update the row for this personId, and insert a new row only if none
                    // matched. A newly inserted row carries just personId and workStatusJson.
                    if (database.update("PersonCacheItem", values, whereString,
                            new String[]{personId}) == 0) {
                        database.insert("PersonCacheItem", null, values);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
            } finally {
                try {
                    if (database != null && database.inTransaction())
                        database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public void fetchPersonWorkStatus(final String personId) {
        // Empty ids and ids ending with ServerConfig.extSuffix are skipped without any request.
        if (!TextUtils.isEmpty(personId) && !personId.endsWith(ServerConfig.extSuffix)) {
            RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    UserStatusByIdsRequest request = new UserStatusByIdsRequest(null);
                    request.setPersonIds(personId);
                    NetworkResponse2 response = RequestManager.getInstance()
                            .executeSync(request);
                    if (response != null && response.isSuccess()) {
                        List<WorkStatus> statusList = (List<WorkStatus>) response.getResult();
                        if (statusList != null && !statusList.isEmpty()) {
                            // Unlike refreshWorkStatus, this ignores the save result and posts no
                            // WorkStatusChangedEvent.
                            saveWorkStatusList(statusList);
                        }
                    }
                }
            });
        }
    }
}

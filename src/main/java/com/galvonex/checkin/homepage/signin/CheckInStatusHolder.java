/*
 * Replays sign records that were stored offline, and notifies registered pages when it finishes.
 * signOfflineData2 allows at most one pass per 3 seconds and creates the helper objects on its
 * first real run. It then reads every stored record on a background thread and sends each one, by
 * clockInType, to the sign-in, sign-out or photo helper. A record is deleted when its upload
 * succeeds and otherwise updated or left in place. Tasks added with addTask run after a pass that
 * found records, or straight away when a call is throttled; callbacks added with addCallback are
 * reached only through notifyCallbacks.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.AsyncTaskCompat;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInStatusHolder {

    /**
     * Work run after a pass that found records, or in place of a pass when a call is throttled.
     */
    public interface OfflineSignTask {
        void execute();
    }

    public interface OfflineSignCallback {
        void onStatusChanged(boolean needRefresh);
    }

    /**
     * Stays true until init has built the helpers, so the helpers are created once per process.
     */
    private boolean firstInit = true;
    //0 上次执行时间(ms)
    private long lastRunMillis = 0;
    // 后台处理是否正在进行
    private boolean passRunning = false;
    //1 任务列表( 动态的 OfflineSignTask)
    private HashMap<String, OfflineSignTask> taskCallbacks = new HashMap<>();
    //2 所有注册Callback的实例(动态的)
    private HashMap<String, CheckInStatusHolder.OfflineSignCallback> offlineCallbacks = new HashMap<>();
    //3 请求打卡token的实例
    private ClockTokenFetcher tokenManager = null;
    //4 签到后,上传签到请求的处理类
    private CheckinSignInPresenter signInModel = null;
    //5 签退后,上传签退请求的处理类
    private OutdoorSignOfflineHelper signOutModel = null;
    //6 拍照签到Model
    private PhotoSignHelper photoModel = null;
    //7 本地数据 处理类
    private CheckinPersistenceModel dataStore = null;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile CheckInStatusHolder instance = null;

    private CheckInStatusHolder() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static CheckInStatusHolder getInstance() {
        if (instance == null) {
            synchronized (CheckInStatusHolder.class) {
                if (instance == null) {
                    instance = new CheckInStatusHolder();
                }
            }
        }
        return instance;
    }

    //通知所有Task
    private void notifyTasks() {
        // Tasks run in HashMap iteration order, which is unspecified. When signOfflineData2
        // throttles a call, this runs on the caller's thread.
        if (taskCallbacks != null && taskCallbacks.size() > 0) {
            for (Map.Entry<String, CheckInStatusHolder.OfflineSignTask> task : taskCallbacks.entrySet()) {
                task.getValue().execute();//通知Task
            }
        }
    }

    // 当前处理的离线拍照签到数据
    private CheckinSignOfflineData pendingData = null;
    //处理每条离线拍照数据
    private void signPhotoOffline(CheckinSignOfflineData offlineData) {
        // pendingData is the same object as offlineData, so the token and time written below
        // change the record being handled.
        pendingData = offlineData;
        // Stored type 5 is sent as 1; any other type is sent as 2. The dispatcher only passes 5 or
        // 6, so 6 becomes 2.
        int clockInType = offlineData.clockInType == 5 ? 1 : 2;
        boolean signPhotoResult = photoModel.signWithAttachments(clockInType,
                offlineData.feature,
                offlineData.time,
                offlineData.token,
                offlineData.configId,
                offlineData.photoIds,
                offlineData.attachment);
        // On failure the record is kept. Only a record with an empty token gets a fresh token and
        // server time, so the next pass retries with them; a failed record that already had a
        // token is left unchanged.
        if (signPhotoResult) {
            dataStore.deleteSignOfflineData(offlineData);
        } else {
            if (TextUtils.isEmpty(offlineData.token)) {
                // Blocking network call; this method is only called from doInBackground, so it
                // never runs on the main thread.
                CheckinGetClockTokenNetBean data = tokenManager.fetchClockTokenSync(); //更新token
                if (data != null && data.getData() != null) {
                    pendingData.token = data.getData().getToken();
                    pendingData.time = data.getData().getTime();
                    dataStore.updateSignOfflineData(pendingData);
                }
            }
        }
    }
    /**
     * 处理数据库中的离线签到数据
     */
    private void signInOffline(CheckinSignOfflineData offlineData) {
        //请求成功后,删除离线数据
        if (signInModel.dispatchSignIn(offlineData.lat, offlineData.lng,
                offlineData.ssid, offlineData.bssid, offlineData.photoIds,
                offlineData.token, offlineData.configId, offlineData.attachment)) {
            // A failed sign-in leaves the record unchanged in the store, to be retried on a later
            // pass.
            dataStore.deleteSignOfflineData(offlineData);
        }
    }
    //处理数据库中的每条签退离线数据
    private void signOutOffline(CheckinSignOfflineData offlineData) {
        Logger.info("CheckinSignOfflineModel", "signOutOffline()");
        boolean signOutResult = signOutModel
                .retrySignOutOffline(offlineData);
        Logger.info("CheckinSignOfflineModel",
                "signOutOffline: signOutResult " + signOutResult);
        // On failure, whatever the helper reports from getOfflineData after the retry is written
        // back in place of the stored record.
        if (signOutResult) {
            dataStore.deleteSignOfflineData(offlineData);
        } else { //更新离线数据库
            CheckinSignOfflineData updatedData = signOutModel
                    .getOfflineData();
            dataStore.updateSignOfflineData(updatedData);
        }
    }

    /**
     * Must run before a pass touches tokenManager, signInModel, signOutModel, photoModel or
     * dataStore; every helper is built from the same context.
     */
    private void init(Context context) {
        if (firstInit) {
            firstInit = false;
            tokenManager = new ClockTokenFetcher(context);
            signInModel = new CheckinSignInPresenter(context);
            signOutModel = new OutdoorSignOfflineHelper(context);
            photoModel = new PhotoSignHelper(context);
            dataStore = new CheckinPersistenceModel(context);
        }
    }

    /**
     * A tag that is already registered keeps its first callback; call removeCallback first to
     * replace it.
     */
    public void addCallback(String tag, CheckInStatusHolder.OfflineSignCallback callback) {
        if (!offlineCallbacks.containsKey(tag)) {
            offlineCallbacks.put(tag, callback);
        }
    }

    /**
     * Same first-wins rule as addCallback: a duplicate tag is ignored.
     */
    public void addTask(String tag, CheckInStatusHolder.OfflineSignTask task) {
        if (!taskCallbacks.containsKey(tag)) {
            taskCallbacks.put(tag, task);
        }
    }


    public void signOfflineData2() {
        LogSdk2.i("CheckinSignOfflineModel", "signOfflineData()");
        long now = System.currentTimeMillis();
        // Throttle example: a run at t=10000 ms means a call at 12500 only notifies tasks, while a
        // call at 13001 starts a new pass. passRunning stays set until the background job ends,
        // so calls made during a pass do not start a second one.
        if (passRunning || now - lastRunMillis <= 3000) { //3000毫秒未到,只通知Task
            notifyTasks();
        } else {
            lastRunMillis = now; //更新新的时间
            // Set before the background job is queued, so a second call arriving right away takes
            // the throttled branch.
            passRunning = true;
            Context context = MelvenixApplication.getContext();
            init(context);
            //异步_提交数据库数据
            AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on a background thread, handling records one by one and synchronously.
                    // Tasks (which touch the pages' views) are notified back on the main thread,
                    // and only when records existed.
                    List<CheckinSignOfflineData> offlineDatas = dataStore
                            .getSignOfflineData();
                    // Returns true whenever records existed, even if every upload failed. Records
                    // with an unknown type stay in the store.
                    if (offlineDatas != null && offlineDatas.size() > 0) {
                        for (CheckinSignOfflineData signOfflineData : offlineDatas) {
                            int clockType = signOfflineData.clockInType;
                            // Types come in pairs: 1 and 3 are sign-ins, 2 and 4 are sign-outs, 5
                            // and 6 are photo signs.
                            switch (clockType) {
                                case 1: // 签到
                                case 3:
                                    signInOffline(signOfflineData);
                                    break;
                                case 2: // 签退
                                case 4:
                                    signOutOffline(signOfflineData);
                                    break;
                                case 5: // 拍照签到
                                case 6:
                                    signPhotoOffline(signOfflineData);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return true;
                    } else {
                        LogSdk2.i("CheckinSignOfflineModel", "signOfflineDatas is null or empty");
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean hadRecords) {
                    // Cleared on the main thread when the pass ends, so the next call made more
                    // than 3 seconds after lastRunMillis can start a new pass.
                    passRunning = false;
                    if (hadRecords) {
                        notifyTasks();//通知所有Task
                    }
                }
            });
        }
    }

    /**
     * Not called inside this class; it passes needRefresh to every registered callback in map
     * order.
     */
    public void notifyCallbacks(boolean needRefresh) {
        if (offlineCallbacks != null && offlineCallbacks.size() > 0) {
            for (Map.Entry<String, OfflineSignCallback> task : offlineCallbacks.entrySet()) {
                task.getValue().onStatusChanged(needRefresh);
            }
        }
    }

    /**
     * Pages should remove their tag when they go away, or the singleton keeps a reference to their
     * task.
     */
    public void removeTask(String key) {
        if (taskCallbacks.containsKey(key)) {
            taskCallbacks.remove(key);
        }
    }

    public void removeCallback(String key) {
        if (offlineCallbacks.containsKey(key)) {
            offlineCallbacks.remove(key);
        }
    }

}

/*
 * Runs an in-office check-in: signIn or signInWithPhotos stores the attempt's parameters,
 * signInWithPhotos first uploads the photos, and the current Wi-Fi details are then sent in an
 * asynchronous sign-in request that a 30-second handler message can time out. On success the work
 * durations are stored and attendance data is refreshed; onActivityLoaded then passes the result
 * to resultHandler, which saves a sign record and notifies the caller's callback. On failure a
 * fresh clock token is fetched, the attempt is saved as an offline record, and onSignInReady gives
 * the caller the stored parameters with that token. dispatchSignIn replays such records
 * synchronously. setCallback must be called before any sign-in, because the handlers call callback
 * without a null check.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.checkin.data.CheckinAttendanceNetBean;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.data.CheckinSignInNetBean;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.checkin.request.SignInRequest;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.UploadFileRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 内勤签到管理类
 */
public class CheckinSignInPresenter extends BaseCheckinPresenter implements AttendanceLoader.NetworkChangeListener {
    /**
     * Static, so it is shared by every presenter; it holds the tag of the newest photo upload, so
     * the callback of any earlier upload counts itself as canceled.
     */
    private static String lastUploadTag = "";
    /**
     * Last parsed sign-in response; written in onSignInResponse and read by applySignInResult,
     * saveSignInRecord and onActivityLoaded.
     */
    private CheckinSignInNetBean signInResult = null;
    private SignInCallback callback = null;
    private AttendanceLoader attendanceLoader = null;
    /**
     * Both durations are reset to 0 for each response and only filled from a successful one.
     */
    private long innerWorkTime = 0;
    private long outerWorkTime = 0;
    /**
     * The m-prefixed fields, ssid, configId and attachments hold the current attempt as stored by
     * setSignInParams; every failure path rebuilds its callback from them, not from method
     * arguments.
     */
    private double mLat = 0;
    private double mLon = 0;
    private String ssid = "";
    private String mBssid = "";
    private String mToken = "";
    private String mFeature = "";
    private String mPhotoIds = "";
    private String configId = "";
    private List<StatusAttachment> attachments = new ArrayList<>();
    /**
     * Id that executeAsync returned for the pending sign-in request; 0 means none is pending,
     * which stops the timeout handler from acting twice.
     */
    private long requestId = 0;
    /**
     * Bound to the looper of the constructing thread, so the presenter must be created on a thread
     * that has a Looper.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求超时
                case 1:
                    LogSdk2.i("checkin", "内勤签到 超时");
                    // Message 1 is posted 30 seconds after a request is sent; if the request has
                    // not answered by then, RequestManager is told to time it out, and the id is
                    // cleared.
                    if (requestId != 0) {
                        RequestManager.getInstance().setTimeout(requestId);
                        requestId = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private NetworkResponse2.RequestCallback<List<KdFile>> uploadCallback = new NetworkResponse2.RequestCallback<List<KdFile>>() {
        @Override
        protected boolean isCanceled() {
            if (getTag() == null || mContext == null) {
                LogSdk2.i("checkin", "内勤签到 内勤拍照 上传照片 页面被关闭");
                return false;
            }
            // Canceled when the page is finishing or when a newer uploadPhotos call has replaced
            // lastUploadTag.
            Boolean ret = ActivityUtils.isContextFinishing(mContext) || !((String) getTag()).equalsIgnoreCase(lastUploadTag);
            if (!ret) {
                LogSdk2.i("checkin", "内勤签到 内勤拍照 上传照片 页面被关闭");
            }
            return ret;
        }

        @Override
        protected void onError(NetworkException c) {
            LogSdk2.i("checkin", "内勤签到 内勤拍照 上传照片 失败");
            // An upload failure goes straight to the token fetch and offline save; mPhotoIds then
            // holds the ids or thumbnail paths that setSignInParams built.
            resultHandler.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, "", 0);
        }

        @Override
        protected void onSuccess(List<KdFile> response) {
            LogSdk2.i("checkin", "内勤签到 内勤拍照 上传照片 成功");
            // Builds a comma-joined id list, e.g. files with ids a and b give "a,b," and the final
            // comma is removed to give "a,b", which is then sent in the Wi-Fi sign-in.
            if (response != null && response.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (KdFile attachment : response) {
                    sb.append(attachment.getFileId() + ",");
                }
                sb.deleteCharAt(sb.length() - 1);
                signInWithWifi(mLat, mLon, sb.toString(), mFeature, configId);
            } else {
                // An empty or null upload result is handled like a failed upload.
                resultHandler.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, "", 0);
            }
        }
    };
    /**
     * Internal handler that turns both outcomes into calls on the caller's callback.
     */
    private SignInCallback resultHandler = new SignInCallback() {
        @Override
        public void onSignInReady(double lat, double lng, String feature, final String ssid, final String bssid, final String photoIds, final String configId, List<StatusAttachment> photos, String token, long time) {
            // The arguments are ignored; the values reported come from the presenter fields,
            // paired with a freshly fetched token and its time.
            fetchClockToken(new ClockTokenFetcher.ClockTokenCallback() {
                @Override
                public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                    if (bean == null) {
                        // With no token, the caller receives zeros, empty strings and null
                        // attachments instead of the attempt, and nothing is saved offline.
                        callback.onSignInReady(0, 0, "", "", "", "", "", null, "", 0);
                    } else {
                        // The offline record is written before the caller is notified, so it
                        // already exists when the caller reacts.
                        saveOfflineRecord(mLat, mLon, mFeature, CheckinSignInPresenter.this.ssid, mBssid, mPhotoIds, CheckinSignInPresenter.this.configId, bean.getData().getToken(), bean.getData().getTime());

                        callback.onSignInReady(mLat, mLon, mFeature, CheckinSignInPresenter.this.ssid, mBssid, mPhotoIds, CheckinSignInPresenter.this.configId, attachments, bean.getData().getToken(), bean.getData().getTime());
                    }
                }

                @Override
                public void onTokenFailed() {
                    callback.onSignInReady(0, 0, "", "", "", "", "", null, "", 0);
                }
            });
        }

        @Override
        public void onSignInResult(CheckinSignInNetBean result) {
            // A successful result is stored locally first, then passed to the caller.
            if (result.isSuccess()) {
                saveSignInRecord();

                callback.onSignInResult(result);
            } else if (!result.isSuccess()) {
                // 签到失败时，重新获取token，连同之前的参数回调
                fetchClockToken(new ClockTokenFetcher.ClockTokenCallback() {
                    @Override
                    public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                        if (bean == null) {
                            callback.onSignInReady(0, 0, "", "", "", "", "", null, "", 0);
                        } else {
                            // Here ssid and configId are not shadowed by parameters, so they
                            // already refer to the presenter fields.
                            saveOfflineRecord(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, bean.getData().getToken(), bean.getData().getTime());

                            callback.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, bean.getData().getToken(), bean.getData().getTime());
                        }
                    }

                    @Override
                    public void onTokenFailed() {
                        callback.onSignInReady(0, 0, "", "", "", "", "", null, "", 0);
                    }
                });
            }
        }
    };

    /**
     * Registers this presenter as the loader's listener, so finishing fetchActivity leads to
     * onActivityLoaded.
     */
    public CheckinSignInPresenter(Context context) {
        super(context);
        this.attendanceLoader = new AttendanceLoader(context);
        this.attendanceLoader.setListener(this);
    }

    /**
     * 发送签到消息
     *
     * @param lat      位置纬度
     * @param lng      位置经度
     * @param ssid     当前wifi名称
     * @param bssid    当前wifi mac地址
     * @param photoIds 拍照照片的id
     */
    private void sendSignInRequest(double lat, double lng, String ssid, String bssid, String photoIds, String token, String configId) {
        LogSdk2.i("checkin", "内勤签到 参数：" + "lat:" + lat + " lng:" + lng + " ssid:" + ssid + " bssid:" + bssid + " photoIds:" + photoIds + " token:" + token + " configId:" + configId);
        // Cleared before the new request so a late timeout message cannot act on the id of an
        // older request.
        requestId = 0;
        SignInRequest request = new SignInRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected boolean isCanceled() {
                // When the page is finishing, the pending id and timeout message are dropped so
                // the handler will not time out a request nobody waits for.
                Boolean ret = ActivityUtils.isContextFinishing(mContext);
                if (ret) {
                    requestId = 0;
                    if (mHandler.hasMessages(1)) {
                        mHandler.removeMessages(1);
                    }
                }
                return ret;
            }

            protected void onSignInResponse(JSONObject result) {
                LogSdk2.i("checkin", "内勤签到 签到 成功");
                requestId = 0;
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                Gson gson = new Gson();
                boolean signSuccess = false;
                try {
                    signInResult = gson.fromJson(result.toString(), CheckinSignInNetBean.class);
                    // applySignInResult also stores the work durations, so a false here covers a
                    // null body, a missing data part or an unsuccessful flag.
                    signSuccess = applySignInResult();
                } catch (JsonSyntaxException e) {
                    LogSdk2.i("checkin", "内勤签到 解析 失败");
                    resultHandler.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, "", 0);
                    return;
                }

                if (signSuccess) {
                    // Success is not reported yet; attendance is refreshed first, and
                    // onActivityLoaded delivers the result.
                    CheckinSignInPresenter.this.attendanceLoader.fetchActivity();
                } else {
                    CheckinSignInPresenter.this.resultHandler.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, "", 0);
                }
            }

            @Override
            protected void onError(NetworkException c) {
                LogSdk2.i("checkin", "内勤签到 签到 失败");
                requestId = 0;
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }

                resultHandler.onSignInReady(mLat, mLon, mFeature, ssid, mBssid, mPhotoIds, configId, attachments, "", 0);
            }

            @Override
            protected void onSuccess(Object response) {
                // The response object is expected to be a JSONObject; other types fail the cast.
                onSignInResponse((JSONObject) response);
            }
        });
        request.setParams(lat, lng, ssid, bssid, photoIds, token, configId);
        // The id is stored before the 30000 ms timeout message is posted, so the handler can find
        // it.
        requestId = RequestManager.getInstance().executeAsync(request);
        mHandler.sendEmptyMessageDelayed(1, 30000);
    }

    /**
     * 保存离线签到记录
     *
     * @param photoIds 拍照签到id集合，逗号隔开
     */
    private void saveOfflineRecord(double lat, double lng, String feature, String ssid, String bssid, String photoIds, String configId, String token, long time) {
        // Every record written here gets clockInType 1, and the token and time come from the
        // clock-token response.
        CheckinSignOfflineData dataInDB = new CheckinSignOfflineData();
        dataInDB.lat = lat;
        dataInDB.lng = lng;
        dataInDB.ssid = ssid;
        dataInDB.bssid = bssid;
        dataInDB.feature = feature;
        dataInDB.photoIds = photoIds;
        dataInDB.configId = configId;
        dataInDB.token = token;
        dataInDB.time = time;
        dataInDB.clockInType = 1;

        attendanceModel.insertSignOfflineData(dataInDB);
    }

    private void setSignInParams(double lat, double lng, String feature, String ssid, String bssid, String photoIds, String token, String configId, ArrayList<StatusAttachment> attachments) {
        mLat = lat;
        mLon = lng;
        this.ssid = ssid;
        mBssid = bssid;
        mToken = token;
        mFeature = feature;
        mPhotoIds = photoIds;
        this.configId = configId;
        // A null list, as a plain signIn passes, leaves no attachments from the previous call.
        this.attachments.clear();
        if (attachments != null) {
            this.attachments.addAll(attachments);
        }
        // 没有照片id时，用附件的fileId或缩略图地址拼接
        if (TextUtils.isEmpty(mPhotoIds)) {
            StringBuilder fileIDs = new StringBuilder();
            for (StatusAttachment photo : this.attachments) {
                if (!TextUtils.isEmpty(photo.getFileId())) {
                    fileIDs.append(photo.getFileId() + ",");
                } else {
                    fileIDs.append(photo.getThumbUrl() + ",");
                }
            }
            mPhotoIds = fileIDs.toString();
        }
    }

    /**
     * 获取签到token
     *
     * @param clockTokenCallback 接口回调
     */
    private void fetchClockToken(final ClockTokenFetcher.ClockTokenCallback clockTokenCallback) {
        // Relays both outcomes of the base class token request to the given callback unchanged.
        clockTokenModel.requestClockTokenAsync(new ClockTokenFetcher.ClockTokenCallback() {
            @Override
            public void onTokenLoaded(CheckinGetClockTokenNetBean bean) {
                clockTokenCallback.onTokenLoaded(bean);
            }

            @Override
            public void onTokenFailed() {
                clockTokenCallback.onTokenFailed();
            }
        });
    }

    /**
     * 处理签到结果
     *
     * @return true:签到成功 false:签到失败
     */
    private boolean applySignInResult() {
        // Reset before the checks, so a failed response makes both getters return 0.
        innerWorkTime = 0;
        outerWorkTime = 0;
        if (signInResult == null || signInResult.getData() == null || !signInResult.isSuccess()) {
            return false;
        }

        innerWorkTime = signInResult.getData().getInnerWorkLong();
        outerWorkTime = signInResult.getData().getOuterWorkLong();
        // The durations are also written to UserPrefs, so they persist beyond this presenter.
        UserPrefs.setInnerWorkLong(innerWorkTime);
        UserPrefs.setOuterWorkLong(outerWorkTime);
        // Every unsuccessful case returned above, so this is true here.
        return signInResult.isSuccess();
    }

    /**
     * 保存签到成功记录进数据库
     */
    private void saveSignInRecord() {
        // The stored record uses the server's returned fields, not the parameters sent.
        if (signInResult != null && signInResult.getData() != null) {
            CheckinSignData data = new CheckinSignData();
            data.photoIds = signInResult.getData().getPhotoIds();
            data.clockInType = signInResult.getData().getClockInType();
            data.time = signInResult.getData().getTime();
            data.feature = signInResult.getData().getFeature();
            data.recordId = signInResult.getData().getRecordId();
            attendanceModel.insertSignData(data);
        }
    }

    /**
     * 依据当前wifi信息签到
     *
     * @param lat         纬度
     * @param lng         经度
     * @param photoIds    拍照照片ids，不存在时为空
     * @param feature     特征值
     * @param mCrtdPlaceId 考勤组id
     */
    private void signInWithWifi(double lat, double lng, String photoIds, String feature, final String mCrtdPlaceId) {
        // Without a context the Wi-Fi cannot be read, so the request goes out with empty ssid and
        // bssid.
        if (mContext == null) {
            sendSignInRequest(lat, lng, "", "", photoIds, "", mCrtdPlaceId);
            return;
        }
        WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null && wifiMgr.isWifiEnabled()) { // 检测手机wifi状态
            // The scan is only started; its results are not awaited, and the current connection
            // info is read at once.
            wifiMgr.startScan();
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String wifiName = "";
            // The name is only used when Wi-Fi is connected; quotes are stripped, e.g. "Office" in
            // quotes becomes Office.
            if (wifiInfo != null && NetworkUtils.isWifiConnected(mContext)) {
                wifiName = wifiInfo.getSSID();
                wifiName = wifiName.replaceAll("\"", "");
            }
            // The token sent on this path is always empty.
            sendSignInRequest(lat, lng, wifiName, CheckinUtils.getWifiBssid(), photoIds, "", mCrtdPlaceId);
        } else {
            sendSignInRequest(lat, lng, "", "", photoIds, "", mCrtdPlaceId);
        }
    }

    /**
     * 离线签到：先上传本地照片获取fileId，再签到
     *
     * @param lat      纬度
     * @param lng      经度
     * @param ssid     wifi名称
     * @param bssid    wifi mac地址
     * @param photoIds 照片本地路径，逗号隔离
     * @param token    签到token
     * @param configId 签到配置的id
     * @return true:签到成功 false:签到失败
     */
    private boolean uploadOfflinePhotos(double lat, double lng, String ssid, String bssid, String photoIds, String token, String configId) {
        // No callback is given because executeSync blocks the calling thread until the upload
        // finishes.
        UploadFileRequest request = new UploadFileRequest(null);
        ArrayList<String> paths = new ArrayList<>();
        // String.split drops trailing empty entries, so "a.jpg,b.jpg," yields two paths.
        paths.addAll(Arrays.asList(photoIds.split(",")));
        request.setFilePaths(paths);

        try {
            NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
            // A null result, or an empty one that makes deleteCharAt(-1) throw, is caught below
            // and returns false.
            List<KdFile> files = (List<KdFile>) response.getResult();
            StringBuilder sb = new StringBuilder();
            for (KdFile fileKey : files) {
                sb.append(fileKey.getFileId()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            // The uploaded file ids replace the local paths in the offline sign-in.
            return signInOffline(lat, lng, ssid, bssid, sb.toString(), token, configId);
        } catch (Exception e) {
            LogSdk2.i("checkin", "内勤签到 内勤离线签到 失败");
            return false;
        }
    }

    /**
     * 离线签到
     *
     * @param lat      纬度
     * @param lng      经度
     * @param ssid     wifi名称
     * @param bssid    wifi mac地址
     * @param photoIds 拍照照片id，逗号隔离
     * @param token    签到token
     * @param configId 签到配置的id
     * @return true:签到成功 false:签到失败
     */
    private boolean signInOffline(double lat, double lng, String ssid, String bssid, String photoIds, String token, String configId) {
        // Synchronous, like uploadOfflinePhotos, so it blocks the calling thread.
        SignInRequest signInRequest = new SignInRequest(null);
        signInRequest.setParams(lat, lng, ssid, bssid, photoIds, token, configId);

        try {
            NetworkResponse2 response = RequestManager.getInstance().executeSync(signInRequest);
            CheckinSignInNetBean result = new Gson().fromJson(((JSONObject) response.getResult()).toString(), CheckinSignInNetBean.class);
            if (result.isSuccess()) {
                LogSdk2.i("checkin", "内签到 内勤离线签到 成功");
                return true;
            } else {
                // 错误码1004、1005也返回true
                boolean handled = "1004".equalsIgnoreCase(result.getErrorCode()) || "1005".equalsIgnoreCase(result.getErrorCode());
                LogSdk2.i("checkin", "内勤签到 内勤离线签到 失败");
                return handled;
            }
        } catch (Exception e) {
            LogSdk2.i("checkin", "内勤签到 内勤离线签到 失败");
            return false;
        }
    }

    /**
     * 签到
     *
     * @param lat      纬度
     * @param lng      经度
     * @param feature  特征值
     * @param configId 考勤组id
     */
    public void signIn(double lat, double lng, String feature, String configId) {
        // Passes an empty photo id string, so Wi-Fi sign-in sends no photos and prior attachments
        // are cleared.
        setSignInParams(lat, lng, feature, "", "", "", "", configId, null);
        signInWithWifi(lat, lng, "", feature, configId);
    }

    /**
     * 拍照签到
     *
     * @param lat         纬度
     * @param lng         经度
     * @param feature     特征值
     * @param attachments 图片附件
     * @param configId    考勤组id
     */
    public void signInWithPhotos(double lat, double lng, String feature, ArrayList<StatusAttachment> attachments, String configId) {
        // Parameters are stored before the upload so the upload callbacks can rebuild the attempt
        // from the fields.
        setSignInParams(lat, lng, feature, "", "", "", "", configId, attachments);
        uploadPhotos(attachments);
    }

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    /**
     * 离线签到，按照片情况选择签到方式
     *
     * @param lat         纬度
     * @param lng         经度
     * @param ssid        wifi名称
     * @param bssid       wifi mac地址
     * @param photoIds    照片id或本地路径，以逗号分隔
     * @param token       token
     * @param configId    考勤组id
     * @param attachments 未使用
     * @return true:签到成功 false:签到失败
     */
    public boolean dispatchSignIn(double lat, double lng, String ssid, String bssid, String photoIds, String token, String configId, List<StatusAttachment> attachments) {
        // Chooses the replay path from photoIds: empty means no photos, a path under external
        // storage means local files to upload first, anything else is taken as file ids.
        if (TextUtils.isEmpty(photoIds)) {
            // 没有照片，按普通签到处理
            return signInOffline(lat, lng, ssid, bssid, "", token, configId);
        }
        // Example: "/storage/emulated/0/a.jpg" contains the storage root and goes to upload, while
        // "f1,f2" is sent as ids.
        if (photoIds.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // photoIds为照片的本地路径，需要先上传文件获取fileId
            return uploadOfflinePhotos(lat, lng, ssid, bssid, photoIds, token, configId);
        } else {
            // photoIds已是文件的fileId
            return signInOffline(lat, lng, ssid, bssid, photoIds, token, configId);
        }
    }

    public long getInnerWorkTime() {
        return innerWorkTime;
    }

    public long getOuterWorkTime() {
        return outerWorkTime;
    }

    /**
     * Returns whatever the loader fetched after the last successful sign-in.
     */
    public CheckinAttendanceNetBean getAttendance() {
        return attendanceLoader.getActivityData();
    }

    public CheckinSignInNetBean getSignInResult() {
        return signInResult;
    }

    @Override
    public void onActivityLoaded(boolean isAvailable) {
        if (resultHandler != null) {
            resultHandler.onSignInResult(signInResult);
        }
    }

    /**
     * 内勤拍照签到，上传照片
     *
     * @param attachments 图片附件
     */
    public void uploadPhotos(ArrayList<StatusAttachment> attachments) {
        LogSdk2.i("checkin", "内勤签到 内勤拍照 上传照片");
        // The thumbnail path of each attachment is uploaded, and results arrive in uploadCallback.
        UploadFileRequest request = new UploadFileRequest(uploadCallback);
        ArrayList<String> paths = new ArrayList<>();
        for (StatusAttachment attach : attachments) {
            paths.add(attach.getThumbUrl());
        }
        request.setFilePaths(paths);
        // The request's own string is used as the tag and recorded as the newest upload before it
        // starts, so earlier uploads are canceled.
        lastUploadTag = request.toString();
        request.setTag(lastUploadTag);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * onSignInReady reports an attempt to retry or save, with zeros and empties when no token
     * could be fetched; onSignInResult reports a successful sign-in.
     */
    public interface SignInCallback {
        void onSignInReady(double lat, double lng, String feature, String ssid, String bssid, String photoIds, String configId, List<StatusAttachment> attachments, String token, long time);

        void onSignInResult(CheckinSignInNetBean result);
    }
}

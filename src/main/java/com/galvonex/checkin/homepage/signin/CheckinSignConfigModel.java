/*
 * Decides whether the check-in configuration is read from the local database or fetched from the
 * server, keeps the parsed result in memory, and answers queries about it. checkSignConfig chooses
 * the source. fetchSignConfig sends the request, arms a 4-second timeout on a Handler and, on
 * success, saves the refresh settings and the raw JSON along with the request coordinates.
 * Reported results go through innerCallback, which falls back to the stored copy after a failure
 * before calling the callback set by setCallback. The getters read signConfigNet, so they return
 * defaults until a configuration has been parsed.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.config.SessionConfig;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;
import com.galvonex.checkin.data.database.CheckinSignConfigData;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.checkin.request.GetAttendAdminRoleRequest;
import com.galvonex.checkin.request.SignConfigRequest;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.List;

import org.json.JSONObject;

public class CheckinSignConfigModel {
    private Context mContext;

    private CheckinPersistenceModel persistenceModel;
    /**
     * Id of the config request still in flight, or 0 when none is pending; the timeout message
     * only acts while this is non-zero.
     */
    private long requestId =0;
    private Handler mHandler;
    private Gson gson;
    private CheckinSignConfigNetBean signConfigNet;
    //记录上一次的本地配置
    private CheckinSignConfigNetBean localSignConfigNet;

    /**
     * Delay in milliseconds before the timeout message is handled.
     */
    private static final int millseconds = 4000;
    private SignConfigCallback callback;

    public interface SignConfigCallback{
        /**
         * 签到配置结果回调
         * @param rtn 1:网络拉取 2:本地缓存或无需拉取
         * @param isCache 是否获取成功
         */
        void onConfigResult(int rtn,boolean isCache);
    }

    public CheckinSignConfigModel(Context context) {
        // Bound to the constructing thread's Looper, so the timeout runs on that thread, and the
        // model must be built on a thread that has one.
        mHandler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        LogSdk2.i("CheckinSignConfigModel","获取签到配置 超时");
                        // Each path that finishes the request sets requestId to 0 first, so a
                        // timeout message arriving after a response, an error or a cancellation
                        // check does nothing.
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

        mContext = context;

        gson = new Gson();
        persistenceModel = new CheckinPersistenceModel(mContext);
    }

    private SignConfigCallback innerCallback = new SignConfigCallback() {
        @Override
        public void onConfigResult(int rtn, boolean isCache) {

            // A network failure (1, false) and any local result (2, …) both reload signConfigNet
            // from the stored copy. A successful fetch (1, true) is forwarded unchanged because
            // signConfigNet is already set.
            if((rtn == 1 && !isCache) || rtn == 2 ) {
                CheckinSignConfigData signdata = persistenceModel.getConfigData();
                if (signdata == null) {
                    LogSdk2.i("CheckinSignConfigModel","签到配置 本地缓存 解析配置失败");
                    if (callback != null) {
                        callback.onConfigResult(2,isCache);
                    }
                } else {
                    try {
                        signConfigNet = gson.fromJson(signdata.configData, CheckinSignConfigNetBean.class);
                        if (signConfigNet != null && signConfigNet.getData() != null) {
                            // Tips are blanked whenever the config comes from the stored copy, so
                            // getTips2 returns "" in that case.
                            signConfigNet.getData().setTips("");
                        }
                    } catch (JsonSyntaxException e) {
                        LogSdk2.i("CheckinSignConfigModel","签到配置 本地缓存 解析配置失败");
                        if (callback != null) {
                            callback.onConfigResult(2,isCache);
                        }
                        return;
                    }
                    // The original rtn and isCache are forwarded. So a failed fetch with a usable
                    // stored copy still reports (1, false), while a missing or unparsable copy
                    // reports (2, isCache).
                    if (callback != null) {
                        callback.onConfigResult(rtn,isCache);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onConfigResult(rtn,isCache);
                }
            }
        }
    };
    /**
     * Saves the refresh rules from the fetched config and stamps the current time. checkSignConfig
     * later measures its refresh interval from that time.
     */
    private void applyRefreshSettings() {
        if(signConfigNet != null && signConfigNet.getData() != null) {
            UserPrefs.setUpgradeCheckinConfigRefreshDistance(signConfigNet.getData().getRefreshDistance());
            UserPrefs.setUpgradeCheckinConfigLastTime(System.currentTimeMillis());
            UserPrefs.setUpgradeCheckinConfigRefreshInterval(signConfigNet.getData().getRefreshInterval());
            UserPrefs.setCheckinSignInInterval(signConfigNet.getData().getSignInInterval());
            UserPrefs.setCheckinListRefreshInterval(signConfigNet.getData().getListRefreshInterval());
        }
    }

    public void setCallback(SignConfigCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the CAN_SET_ATTPOINT flag only when the response has success true. Errors are
     * ignored, and a missing data object throws inside the try and is only printed.
     */
    public void fetchCanSetAttPoint() {
        GetAttendAdminRoleRequest getAttendAdminRoleRequest = new GetAttendAdminRoleRequest(new NetworkResponse2.RequestCallback() {
            protected void handleResponse(JSONObject response) {
                try {
                    if (response != null && response.getBoolean("success")) {
                        TeamSettings.putBoolean("CAN_SET_ATTPOINT", response.optJSONObject("data").optBoolean("isCanSetAttPoint"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(mContext);
            }

            @Override
            protected void onError(NetworkException exception) {

            }

            @Override
            protected void onSuccess(Object data) {
                handleResponse((JSONObject) data);
            }
        });
        RequestManager.getInstance().executeAsync(getAttendAdminRoleRequest);
    }

    public List<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> getWifiAttendanceSets2() {
        return signConfigNet == null || signConfigNet.getData() == null ? null : signConfigNet.getData().getWifiAttendanceSets();
    }

    public List<CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean> getGpsAttendanceSets2() {
        return signConfigNet == null || signConfigNet.getData() == null ? null : signConfigNet.getData().getGpsAttendanceSets();
    }

    public List<CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean> getLocalGpsAttendanceSets() {
        return localSignConfigNet == null || localSignConfigNet.getData() == null ? null : localSignConfigNet.getData().getGpsAttendanceSets();
    }

    /**
     * Returns false when Wi-Fi is off, the config lists no attendance Wi-Fi, or the current BSSID
     * is empty. Otherwise it matches the BSSID against each configured entry, ignoring case, so
     * "AA:BB" matches "aa:bb".
     */
    public boolean isOnAttendanceWifi() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        List<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> wifiList = getWifiAttendanceSets2();
        if (wifiList == null || wifiList.size() <= 0) {
            return false;
        }
        String macAddress = CheckinUtils.getWifiBssid();
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        for (CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean wifiAttendanceSetsBean : wifiList) {
            if (macAddress.equalsIgnoreCase(wifiAttendanceSetsBean.getBssid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing config, or any matchPrefer other than "WIFI", gives 1.
     */
    public int getMatchType() {
        // 1:GPS 2:WIFI
        int matchType = 1;
        if (signConfigNet != null && signConfigNet.getData() != null) {
            String matchPrefer = signConfigNet.getData().getMatchPrefer();
            if ("GPS".equals(matchPrefer)) {
                matchType = 1;
            } else if ("WIFI".equals(matchPrefer)) {
                matchType = 2;
            }
        }
        return matchType;
    }

    public String getConfigId2() {
        return signConfigNet == null || signConfigNet.getData() == null ? "" : signConfigNet.getData().getConfigId();
    }

    public boolean isCrmVip2() {
        return signConfigNet == null || signConfigNet.getData() == null ? false : signConfigNet.getData().isCrmVip();
    }

    public boolean isOpenExtraPicture2() {
        return signConfigNet == null || signConfigNet.getData() == null ? false : signConfigNet.getData().isOpenExtraPicture();
    }

    public int getExtraRange2() {
         return signConfigNet == null || signConfigNet.getData() == null ? 0 : signConfigNet.getData().getExtraRange();
    }

    public String getTips2() {
        return signConfigNet == null || signConfigNet.getData() == null ? "" : signConfigNet.getData().getTips();
    }

    public boolean isNeedPhotoInner2() {
        return signConfigNet == null || signConfigNet.getData() == null ? false : signConfigNet.getData().isNeedPhotoInner();
    }

    public int getWifiCount() {
        return signConfigNet == null || signConfigNet.getData() == null ? 0 : signConfigNet.getData().getWifiAttendanceSets().size();
    }

    /**
     * Returns true when a stored record parses without a syntax error, and false when there is no
     * record or the JSON is malformed. In both false cases localSignConfigNet keeps its previous
     * value.
     */
    public boolean loadLocalConfig(){
        CheckinSignConfigData checkinSignConfigData = persistenceModel.getConfigData();
        if (checkinSignConfigData != null){
            try {
                localSignConfigNet = gson.fromJson(checkinSignConfigData.configData, CheckinSignConfigNetBean.class);
                return true;
            } catch (JsonSyntaxException e) {
            }
        }
        return false;
    }

    /**
     * 签到配置检测
     */
    public void checkSignConfig(double lon, double lat) {
        // When the device time is not synced, nothing is fetched: innerCallback gets (2, false)
        // and falls back to the stored copy.
        if (!CheckinUtils.isDeviceTimeSynced()) {
            innerCallback.onConfigResult(2,false);
        } else {
            // A pending update flag from a message command forces a fetch; the flag is cleared
            // first so it triggers only once.
            if (UserPrefs.isCheckinConfigUpdateFromMsgCmd()) {
                UserPrefs.setCheckinConfigUpdateFromMsgCmd(false);
                fetchSignConfig(lon, lat);
            } else if (persistenceModel.hasConfigData() && lon != 0 && lat != 0) {
                // A network change forces a fetch only while the network is available; otherwise
                // the flag stays set for a later check.
                if (SessionConfig.isNetworkChanged() && NetworkUtils.isNetworkAvailable(mContext)) {
                    // 网络最近变了并且重新连接上了网络，重新获取签到配置
                    SessionConfig.setNetworkChanged(false);
                    fetchSignConfig(lon, lat);
                } else {
                    // The distance is measured from the coordinates saved with the last fetch, not
                    // from the device's previous position.
                    long distance = UserPrefs.getUpgradeCheckinConfigRefreshDistance();
                    LatLng latLng = persistenceModel.getConfigLatLng();
                    boolean bInDis = CheckinUtils.isWithinRadius(new LatLng(lat, lon), latLng, distance);

                    long lastTime = UserPrefs.getUpgradeCheckinConfigLastTime();
                    long interval = UserPrefs.getUpgradeCheckinConfigRefreshInterval();
                    // For example, with lastTime 1,000 and interval 3,600,000, a check at now
                    // 5,000 gives 4,000 < 3,600,000, so the cached config is still in time.
                    boolean bInTime = System.currentTimeMillis() - lastTime < interval;


                    // The cache is used only when both the time and the distance tests pass;
                    // failing either one triggers a fetch.
                    if (bInTime && bInDis) {
                        LogSdk2.i("CheckinSignConfigModel","签到配置 读取本地缓存");
                        CheckinSignConfigData signdata = persistenceModel.getConfigData();
                        if (signdata == null) {
                            LogSdk2.i("CheckinSignConfigModel","签到配置 本地缓存 解析配置失败");
                            innerCallback.onConfigResult(2,false);
                        } else {
                            try {
                                signConfigNet = gson.fromJson(signdata.configData, CheckinSignConfigNetBean.class);
                            } catch (JsonSyntaxException e) {
                                LogSdk2.i("CheckinSignConfigModel","签到配置 本地缓存 解析配置失败");
                                innerCallback.onConfigResult(2,false);
                                return;
                            }
                            // innerCallback parses the stored copy again and blanks its tips, so
                            // the result that reaches the caller has no tips.
                            innerCallback.onConfigResult(2,true);
                        }
                    } else {
                        fetchSignConfig(lon, lat);
                    }
                }
            } else {
                fetchSignConfig(lon, lat);
            }
        }
    }

    public void fetchSignConfig(double lon, double lat) {
        LogSdk2.i("CheckinSignConfigModel","签到配置 开始拉取配置");
        // Clears any earlier id before the new request is sent.
        requestId = 0;

        SignConfigRequest request = new SignConfigRequest(new NetworkResponse2.RequestCallback(){
            @Override
            protected boolean isCanceled() {
                // Every cancellation check also disarms the timeout, whatever it returns.
                requestId = 0;
                return ActivityUtils.isContextFinishing(mContext);
            }

            @Override
            protected void onError(NetworkException error) {
                LogSdk2.i("CheckinSignConfigModel","签到配置 拉取配置 失败");
                requestId = 0;
                innerCallback.onConfigResult(1,false);
            }

            protected void handleResponse(JSONObject response) {
                requestId = 0;
                LogSdk2.i("CheckinSignConfigModel","签到配置 拉取配置 成功");

                try{
                    // Stored refresh settings are updated before the response is saved. The raw
                    // JSON is stored with this request's lat and lon, which become the centre for
                    // later distance checks.
                    signConfigNet = gson.fromJson(response.toString(), CheckinSignConfigNetBean.class);
                    applyRefreshSettings();

                    if (signConfigNet != null && signConfigNet.getData() != null){
                        persistenceModel.saveConfigData(response.toString(),signConfigNet.getData().getConfigId(), lat, lon);
                    }
                } catch (JsonSyntaxException e) {
                    LogSdk2.i("CheckinSignConfigModel","签到配置 解析配置 失败");
                    innerCallback.onConfigResult(1,false);
                    return;
                }

                // A JSON null response gives a null signConfigNet without an exception; a response
                // without data reports (1, false).
                innerCallback.onConfigResult(1, signConfigNet != null && signConfigNet.getData() != null);
            }

            @Override
            protected void onSuccess(Object data) {
              handleResponse((JSONObject) data);
            }
        });
        request.setParams(lon,lat);
        // The id returned here is what the timeout message passes to setTimeout if no response has
        // cleared it within 4 seconds.
        requestId = RequestManager.getInstance().executeAsync(request);
        mHandler.sendEmptyMessageDelayed(1, millseconds);
    }
}

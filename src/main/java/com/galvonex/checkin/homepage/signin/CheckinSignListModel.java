/*
 * Supplies the sign list for the check-in home page from either a network request or the local
 * database cache, and reports completion through one SignListListener. loadSignList either forces
 * a request or defers to syncSignListIfNeeded. That method checks, in order, a one-off flag in
 * CheckinSignModel, a reload flag in UserPrefs, the refresh interval, and whether the cache is
 * empty. A parsed response saves its work times to UserPrefs, replaces signs and rewrites the
 * database before the listener is told. Cached rows are filtered to today's before use.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hqy.yzj.R;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.checkin.data.CheckinSignListNetBean;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.request.CurrentClockListRequest;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到明细 数据model
 */
public class CheckinSignListModel {
    /**
     * Used for network checks, string lookup, building the store and deciding whether a pending
     * request is cancelled.
     */
    private Context mContext;

    /**
     * 签到明细 时间显示格式
     */
    public static String TIME_PATTERN = "HH.mm";

    /**
     * 服务器返回的 签到列表数据
     */
    private CheckinSignListNetBean signListResponse = null;

    /**
     * 监听 签到明细获取完成
     */
    private SignListListener listener = null;

    /**
     * 签到明细 集合
     */
    private List<CheckinSignListNetBean.DataBean.SignsBean> signs = new ArrayList<>();

    /**
     * 签到数据 本地存储
     */
    private CheckinPersistenceModel signDataStore;

    /**
     * Reports false when GPS is off, the request fails or the response cannot be parsed; true
     * after a parsed response or a cache load.
     */
    public interface SignListListener {
        /**
         * 签到明细 数据获取完成
         */
        void onSignListLoaded(boolean isRequestSucceed);
    }

    public CheckinSignListModel(Context context) {
        this.mContext = context;
        signDataStore = new CheckinPersistenceModel(mContext);
    }

    /**
     * SignListListener 的实现类,该实例负责转发给外部设置的回调
     */
    private SignListListener innerListener = new SignListListener() {
        // Every internal path reports here, so a listener set with setListener after a request
        // starts still gets the result.
        @Override
        public void onSignListLoaded(boolean isRequestSucceed) {
            // With no listener set, the result is dropped.
            if (listener != null) {
                listener.onSignListLoaded(isRequestSucceed);
            }
        }
    };

    /**
     * 缓存签到列表数据-数据存入数据库
     */
    private void cacheSignList() {
        // A null response changes nothing. A response without data or signs clears the cache.
        // Otherwise the cache is replaced by the converted rows: three server signs become three
        // CheckinSignData rows.
        if (signListResponse == null || signListResponse.getData() == null
                || signListResponse.getData().getSigns() == null) {
            if (signListResponse != null) {
                signDataStore.clearSignData();
            }
        } else {
            List<CheckinSignData> checkinSignInfos = new ArrayList<>();
            for (CheckinSignListNetBean.DataBean.SignsBean signInfo : signListResponse
                    .getData().getSigns()) {
                CheckinSignData checkinSignInfo = new CheckinSignData();
                checkinSignInfo.feature = signInfo.getFeature();
                checkinSignInfo.featureDetail = signInfo.getFeatureDetail();
                checkinSignInfo.time = signInfo.getTime();
                checkinSignInfo.photoIds = signInfo.getPhotoIds();
                checkinSignInfo.clockInType = signInfo.getClockInType();
                checkinSignInfo.recordId = signInfo.getRecordId();
                checkinSignInfos.add(checkinSignInfo);
            }
            signDataStore.replaceSignData(checkinSignInfos);
        }
    }

    /**
     * 同步签到明细
     */
    private void syncSignListIfNeeded() {
        // The one-off flag is consumed only when the network is up; without network it stays set
        // for the next call.
        if (CheckinSignModel.isSignFlagOne() && NetworkUtils.isNetworkAvailable(mContext)) {
            CheckinSignModel.setSignFlagOne(false);
            // The load time is stamped before the request, so a failed request still restarts the
            // refresh interval.
            UserPrefs.setCheckinLastLoadSignList(System.currentTimeMillis());
            UserPrefs.setCheckinSignListNeedReload(false);
            requestSignList();
            return;
        }

        //判断是否 真的需要刷新 明细
        if (UserPrefs.isCheckinSignListNeedReload() && NetworkUtils.isNetworkAvailable(mContext)) {
            // Clearing the reload flag first means a failed request is not retried through this
            // branch.
            UserPrefs.setCheckinLastLoadSignList(System.currentTimeMillis());
            UserPrefs.setCheckinSignListNeedReload(false);
            requestSignList();
            return;
        }

        //判断是否超过刷新间隔时间
        long lastRequestTime = UserPrefs.getCheckinLastLoadSignList();
        long timeInterval = UserPrefs.getCheckinListRefreshInterval();
        // Example: last load at 100000 ms, interval 60000 ms, now 170000 ms gives 70000 > 60000,
        // so a request is made. With no network, the cache checks below run instead.
        if (System.currentTimeMillis() - lastRequestTime > timeInterval
                && NetworkUtils.isNetworkAvailable(mContext)) {
            //超过 更新明细的时间,刷新签到明细
            UserPrefs.setCheckinLastLoadSignList(System.currentTimeMillis());
            requestSignList();
        } else if (!signDataStore.hasSignData()) {
            //无签到明细数据,刷新签到明细
            UserPrefs.setCheckinLastLoadSignList(System.currentTimeMillis());
            // An empty cache always triggers a request, with no network check on this path.
            requestSignList();
        } else {
            List<CheckinSignData> checkinSignInfos = signDataStore
                    .getSignData();
            // Covers hasSignData reporting rows while getSignData returns none.
            if (checkinSignInfos == null || checkinSignInfos.size() <= 0) {
                UserPrefs.setCheckinLastLoadSignList(System.currentTimeMillis());
                requestSignList();
            } else {
                // Reports success even if no cached row is from today; signs is then empty.
                filterTodaySigns();
                innerListener.onSignListLoaded(true);
            }
        }
    }

    /**
     * 从本地缓存中过滤出当天的签到明细
     */
    private void filterTodaySigns() {
        // With an empty cache, signs is left as it was.
        List<CheckinSignData> checkinSignsInDB = signDataStore.getSignData();
        if (checkinSignsInDB != null && checkinSignsInDB.size() > 0) {
            List<CheckinSignListNetBean.DataBean.SignsBean> signsBeans = new ArrayList<>();
            for (CheckinSignData checkinSignInfo : checkinSignsInDB) {
                CheckinSignListNetBean.DataBean.SignsBean signsBean
                        = new CheckinSignListNetBean.DataBean.SignsBean();
                // time is read as epoch milliseconds; rows from other days are skipped.
                if (DateUtils.isToday(new Date(checkinSignInfo.time))) {
                    signsBean.setClockInType(checkinSignInfo.clockInType);
                    signsBean.setRecordId(checkinSignInfo.recordId);
                    signsBean.setFeature(checkinSignInfo.feature);
                    signsBean.setFeatureDetail(checkinSignInfo.featureDetail);
                    signsBean.setPhotoIds(checkinSignInfo.photoIds);
                    signsBean.setTime(checkinSignInfo.time);
                    signsBeans.add(signsBean);
                }
            }

            signs.clear();
            signs.addAll(signsBeans);
        }
    }

    /**
     * 发起请求签到列表
     */
    private void requestSignList() {
        LogSdk2.i("CheckinSignListModel", "sendGetSignListRequest()");

        // With GPS off, failure is reported and no request is sent.
        if (!CheckinUtils.isGpsEnabled()) {
            innerListener.onSignListLoaded(false);
        } else {
            CurrentClockListRequest currentClockListRequest = new CurrentClockListRequest(
                    new NetworkResponse2.RequestCallback() {
                        @Override
                        protected void onSuccess(Object entity) {
                            // The success entity is cast to JSONObject; any other type would throw
                            // here.
                            handleResponse((JSONObject) entity);
                        }

                        @Override
                        protected void onError(NetworkException exception) {

                            LogSdk2.i("CheckinSignListModel",
                                    "签到明细 拉取签到数据失败");
                            innerListener.onSignListLoaded(false);
                        }

                        @Override
                        protected boolean isCanceled() {
                            // Once the context is finishing, the request counts as cancelled.
                            return ActivityUtils.isContextFinishing(mContext);
                        }

                        protected void handleResponse(JSONObject jsonObject) {
                            Gson gson = new Gson();
                            try {
                                // Only a JsonSyntaxException from parsing is caught; saveWorkHours
                                // runs only after a successful parse.
                                signListResponse = gson.fromJson(jsonObject.toString(),
                                        CheckinSignListNetBean.class);
                                saveWorkHours();
                            } catch (JsonSyntaxException e) {
                                LogSdk2.i("CheckinSignListModel",
                                        "签到明细 拉取签到数据失败");
                                innerListener.onSignListLoaded(false);
                                return;
                            }

                            // The cache is written before the listener is told, so a caller that
                            // reloads finds the new rows.
                            cacheSignList();
                            innerListener.onSignListLoaded(true);
                        }
                    });

            RequestManager.getInstance().executeAsync(currentClockListRequest);
        }
    }

    /**
     * 持久化 层缓存工时数 到本地; 更新 签到Model 当前的签到明细;
     */
    private void saveWorkHours() {
        // 持久化工时
        if (signListResponse != null && signListResponse.getData() != null) {
            // Work times are overwritten only when the response has data; otherwise the previous
            // values stay.
            UserPrefs.setCheckinSignInnerWorkTime(
                    signListResponse.getData().getInnerWorkLong());

            UserPrefs.setCheckinSignOuterWorkTime(
                    signListResponse.getData().getOuterWorkLong());
        }

        // A missing or empty server list empties signs, just as cacheSignList rewrites the DB
        // from the same response.
        signs.clear();
        if (signListResponse != null && signListResponse.getData() != null
                && signListResponse.getData().getSigns() != null) {
            signs.addAll(signListResponse.getData().getSigns());
        }
    }

    public void setListener(SignListListener listener) {
        this.listener = listener;
    }

    /**
     * signs is only cleared and refilled, never reassigned, so the null branch is not reached and
     * callers get the live list.
     */
    public List<CheckinSignListNetBean.DataBean.SignsBean> getSigns2() {
        if (signs == null) {
            return null;
        }
        return signs;
    }

    /**
     * Counts the list produced by the last parse or cache filter.
     */
    public int getSignCount() {
        if (signs == null) {
            return 0;
        }
        return signs.size();
    }

    /**
     * 获取工时文案
     */
    public String getManHoursText() {
        // Reads the values saved by saveWorkHours, so the text follows the last parsed response,
        // not the facade's fields.
        long mInnerWorkMillis = UserPrefs.getCheckinSignInnerWorkTime();
        long mOuterWorkMillis = UserPrefs.getCheckinSignOuterWorkTime();
        if (mInnerWorkMillis == 0 && mOuterWorkMillis == 0) {
            return "";
        } else if (mInnerWorkMillis != 0 && mOuterWorkMillis != 0) {
            return String.format(
                    mContext.getString(R.string.checkin_homepage_manhours),
                    CheckinUtils.hoursPart(mInnerWorkMillis),
                    CheckinUtils.minutesPart(mInnerWorkMillis),
                    CheckinUtils.hoursText(mOuterWorkMillis),
                    CheckinUtils.minutesText(mOuterWorkMillis));
        } else if (mInnerWorkMillis != 0) {
            return String.format(
                    mContext.getString(R.string.checkin_homepage_manhours_inner),
                    CheckinUtils.hoursPart(mInnerWorkMillis),
                    CheckinUtils.minutesPart(mInnerWorkMillis));
        } else {
            return String.format(
                    mContext.getString(R.string.checkin_homepage_manhours_outer),
                    CheckinUtils.hoursText(mOuterWorkMillis),
                    CheckinUtils.minutesText(mOuterWorkMillis));
        }
    }

    /**
     * 获取签到明细
     *
     * @param forceRequest 强制请求
     */
    public void loadSignList(boolean forceRequest) {
        LogSdk2.i("CheckinSignListModel", "getSignList() : " + forceRequest);
        // A forced load without network falls back to the normal decision path.
        if (forceRequest && NetworkUtils.isNetworkAvailable(mContext)) {
            // A forced request clears the reload flag but leaves the last-load time unchanged.
            UserPrefs.setCheckinSignListNeedReload(false);
            requestSignList();
        } else {
            syncSignListIfNeeded();
        }
    }
}

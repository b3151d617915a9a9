/*
 * Refreshes the cached company name and logo when the server's change time is newer than the last
 * stored one. refreshIfStale compares its argument with the time kept in AppSettings. It calls
 * fetchCompanyInfo when nothing is stored or the argument is later. That sends a
 * FindNetworkInfoReq for the current user's open_eid. On success with a non-empty network name, it
 * writes the name to CurrentUser and ClientConfig, a non-empty logo URL to TeamSettings, and the
 * constructor's updateTime to AppSettings as the new refresh mark.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 更新公司logo
 */

public class NetworkInfoUpdater {
    /**
     * This field, not the refreshIfStale argument, is what a successful fetch stores as the new
     * refresh time.
     */
    public String updateTime;
    /**
     * Static, so all instances share one ClientConfig.
     */
    private static ClientConfig cacheManager = ClientConfig.getInstance();

    public NetworkInfoUpdater(String updateTime) {
        this.updateTime = updateTime;
    }

    private void fetchCompanyInfo() {
        FindNetworkInfoReq req = new FindNetworkInfoReq();
        req.eid = CurrentUser.get().open_eid;
        NetRequestHelper.execute2(req, new GetNetworkInfoResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    GetNetworkInfoResp resp = (GetNetworkInfoResp) baseResponse;
                    if (resp == null || resp.networkInfo == null) {
                        return;
                    }
                    // The stored refresh time advances only when a name comes back. An empty name
                    // leaves the old mark, so the next check fetches again.
                    if (!StringUtils.isEmpty(resp.networkInfo.networkName)) {
                        CurrentUser.get().setCurrentCompanyName(resp.networkInfo.networkName);
                        cacheManager.setCustomerName(resp.networkInfo.networkName);
                        if (!TextUtils.isEmpty(resp.networkInfo.networkPhotoUrl))
                            TeamSettings.saveCurrentCompanyLogo(resp.networkInfo.networkPhotoUrl);
                        AppSettings.setUserNetworkChangeTime(updateTime);
                    }
                }
            }
        });
    }

    public void refreshIfStale(String updateTime) {
        // An empty incoming time gives nothing to compare, so no fetch happens.
        if (StringUtils.isEmpty(updateTime)) return;
        String oldRefreshTime = AppSettings.getUserNetworkChangeTime();
        // With no stored time, the first check always fetches.
        if (StringUtils.isEmpty(oldRefreshTime)) {
            fetchCompanyInfo();
            return;
        }

        // Both default to the current time. If the first parse throws, both keep their defaults,
        // and the second is created no earlier than the first, so no fetch follows. If only the
        // second throws, the update time is compared with the first default.
        Timestamp updateTimestamp = new Timestamp(System.currentTimeMillis());
        Timestamp oldRefreshTimestamp = new Timestamp(System.currentTimeMillis());
        try {
            // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss form with optional fractions;
            // other formats throw and fall back to the defaults above.
            updateTimestamp = java.sql.Timestamp.valueOf(updateTime);
            oldRefreshTimestamp = java.sql.Timestamp.valueOf(oldRefreshTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar oldRefreshdate = Calendar.getInstance();
        oldRefreshdate.setTime(oldRefreshTimestamp);
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTime(updateTimestamp);

        /** 更新时间晚于上次刷新时间则重新获取 **/
        int ret = updateDate.compareTo(oldRefreshdate);
        // Only a strictly later update time triggers a fetch; equal times give 0 and do nothing.
        if (ret > 0) {
            fetchCompanyInfo();
        }
    }
}

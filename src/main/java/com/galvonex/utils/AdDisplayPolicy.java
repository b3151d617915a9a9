/*
 * Decides when ads should be refreshed and whether an ad is currently in effect. Birthday ads
 * refresh when the date stored in TeamSettings differs from today's date. Other ads, except the
 * "index" type, refresh once four hours have passed since the stored update time. The methods only
 * read the stored values and never write them back.
 */
package com.galvonex.utils;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.ui.util.DateUtils;

public class AdDisplayPolicy {
    // 已存储的值是否与当前值不同，不同时需要立即更新广告（生日祝福广告）
    public static boolean isStoredUserChanged() {
        String preData = TeamSettings.getCommonAdsEveryDay();
        String curData = DateUtils.getCurrentDate();
        // A missing stored date compares unequal to today's date, so it counts as changed and the
        // birthday ad refreshes.
        return !curData.equals(preData);
    }

    // 是否到达刷新时间
    public static boolean isRefreshDue() {
        long lastTime = TeamSettings.getCommonAdsUpdateTime4Hours();
        // Four hours is 4 × 3,600,000 = 14,400,000 ms, which fits in an int. A last update at
        // 10:00 is not due at 13:59 but is due at 14:00.
        long interval = 1000 * 60 * 60 * 4;
        return System.currentTimeMillis() - lastTime >= interval;
    }

    // 该广告是否在生效时间段内
    public static boolean isAdActive(CommonAd ad) {
        if (ad != null) {
            long now = DateFormatUtils.getCurrentTime();
            long startTime = ad.startTime;
            long endTime = ad.endTime;
            // Both ends are inclusive, so an ad is still active at exactly its endTime.
            if (now >= startTime && now <= endTime) {
                return true;
            }
        }
        return false;
    }

    // 该广告是否允许显示
    public static boolean shouldShowAd(String type) {
        if (!StringUtils2.isEmpty(type)) {
            // The "index" type matches neither branch, so it is never allowed to show here.
            if (isBirthdayType(type) && isStoredUserChanged()) {
                return true;
            } else if (isNormalAdType(type) && isRefreshDue()) {
                return true;
            }
        }
        return false;
    }

    // 是否生日广告
    public static boolean isBirthdayType(String type) {
        return !StringUtils2.isEmpty(type) && type.equals("birthday");
    }

    // 是否是普通广告
    public static boolean isNormalAdType(String type) {
        return !StringUtils2.isEmpty(type) && !isBirthdayType(type) && !type.equals("index");
    }

}

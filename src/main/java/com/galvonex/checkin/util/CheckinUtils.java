/*
 * Static helpers for check-in: clock offset checking, GPS state, server URLs, geofence matching by
 * straight-line distance, reading the connected Wi-Fi BSSID and splitting a millisecond duration
 * into hour and minute strings. The geofence helpers compare the AMap straight-line distance in
 * metres with a radius, and any point strictly inside counts as a match. The company lookups scan
 * the list in order and return the first match.
 */
package com.galvonex.checkin.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.galvonex.common.util.NetworkUtils;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.networksdk.SdkConfig;

import java.util.List;

public class CheckinUtils {

    // 检测设备的当前时间是否在服务器时间误差半小时内
    public static boolean isDeviceTimeSynced() {
        // The offset is compared with ±1,800,000, i.e. half an hour in milliseconds; a value
        // exactly on either bound still counts as synced.
        long offset = SdkConfig.getInstance()
                .getClockOffset();
        if (offset > 30 * 60 * 1000 || offset < -30 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * 检测gps是否打开
     */
    public static boolean isGpsEnabled() {
        return SystemUtils.isGpsEnabled(MelvenixApplication.getContext());
    }

    // 获取下载文件信息接口
    public static String getFileDownloadUrl() {
        // Returns the configured host followed by the download path, ending in a slash.
        return ServerConfig.host + "/docrest/file/downloadfile/";
    }

    /**
     * Returns true only for two non-null points whose distance is strictly below radius; a null
     * point gives false.
     */
    public static boolean isWithinRadius(LatLng from, LatLng to, double radius) {
        if (from != null && to != null) {
            if (AMapUtils.calculateLineDistance(from, to) < radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找用户是否在公司注册的地点上签到，如果是则返回公司所在的index，否则返回-1.
     * 注意本函数没有考虑一个用户只能从属于一家公司的需求。
     */
    public static int findMatchingCompanyIndex(double latitude, double longitude, List<CheckinUserSignConfig.CompanyInfo> companyList) {
        // When company areas overlap, the one earlier in the list wins; a null list or no match
        // gives -1.
        if (companyList != null) {
            LatLng mine = new LatLng(latitude, longitude);
            int companyIndex = 0;
            for (CheckinUserSignConfig.CompanyInfo companyInfo : companyList) {
                LatLng latLng = new LatLng(companyInfo.mCompanyLatLng.getLatitude(), companyInfo.mCompanyLatLng.getLongitude());
                if (AMapUtils.calculateLineDistance(mine, latLng) < companyInfo.mCompanyRadius) {
                    return companyIndex;
                }
                ++companyIndex;
            }
        }
        return -1;
    }

    /**
     * Same first-match scan as findMatchingCompanyIndex, but returns that company's feature
     * string, or "" when the list is null or nothing matches.
     */
    public static String getMatchingCompanyFeature(double latitude, double longitude, List<CheckinUserSignConfig.CompanyInfo> companyList) {
        if (companyList != null) {
            LatLng mine = new LatLng(latitude, longitude);
            for (CheckinUserSignConfig.CompanyInfo companyInfo : companyList) {
                LatLng latLng = new LatLng(companyInfo.mCompanyLatLng.getLatitude(), companyInfo.mCompanyLatLng.getLongitude());
                if (AMapUtils.calculateLineDistance(mine, latLng) < companyInfo.mCompanyRadius) {
                    return companyInfo.mCompanyFeature;
                }
            }
        }
        return "";
    }

    public static String getWifiBssid() {
        WifiManager wifiManager = (WifiManager) MelvenixApplication.getContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Returns "" when the Wi-Fi service is missing or Wi-Fi is off.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // A scan is started, but this method reads only the current connection info and does
            // not use scan results.
            wifiManager.startScan();
            WifiInfo wifiInfo = null;
            wifiInfo = wifiManager.getConnectionInfo();
            String bssid = "";
            if (wifiInfo != null) {
                // The BSSID is read only while Wi-Fi is actually connected; otherwise it stays ""
                // and "" is returned.
                if (NetworkUtils.isWifiConnected(MelvenixApplication.getContext())) {
                    bssid = wifiInfo.getBSSID();
                }
            }
            if (TextUtils.isEmpty(bssid)) {
                return "";
            }

            String[] macs = bssid.split(":");
            for (String s : macs) {
                if (s.length() < 2) {
                    s = "0" + s;
                }
            }
            String innerText = "";
            // Rejoins the parts with ':' and then drops the trailing separator, e.g. ["a","b"]
            // becomes "a:b:" and then "a:b".
            for (String s : macs) {
                innerText = innerText + s + ":";
            }
            innerText = innerText.substring(0, innerText.length() - 1);
            return innerText;
        }

        return "";
    }

    /**
     * Same rule as isWithinRadius: both points non-null and distance strictly below radius.
     */
    public static boolean isWithinRadiusOf(LatLng from, LatLng to, double radius) {
        if (from != null && to != null) {
            if (AMapUtils.calculateLineDistance(from, to) < radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whole hours of a millisecond duration; 0 gives "0", e.g. 5,400,000 ms gives "1".
     */
    public static String hoursPart(long signTime) {
        return signTime == 0 ? "0" : "" + (signTime > 60 * 60 * 1000 ? signTime / (60 * 60 * 1000) : 0);
    }

    /**
     * Minutes left after whole hours; e.g. 5,400,000 ms % 3,600,000 = 1,800,000, which is 30
     * minutes, giving "30".
     */
    public static String minutesPart(long signTime) {
        return signTime == 0 ? "0" : "" + signTime % (60 * 60 * 1000) / 1000 / 60;
    }

    public static String hoursText(long signTime) {
        return signTime == 0 ? "0" : "" + (signTime > 60 * 60 * 1000 ? signTime / (60 * 60 * 1000) : 0);
    }

    public static String minutesText(long signTime) {
        return signTime == 0 ? "0" : "" + signTime % (60 * 60 * 1000) / 1000 / 60;
    }

    /**
     * Builds an https URL on the configured server IP, with the clock ID inserted as given into
     * the clockid query parameter.
     */
    public static String buildShareUrl(final String clockId) {
        return String.format("https://%s/attendancelight/attendanceshare.json?clockid=%s", ServerConfig.ip, clockId);
    }
}

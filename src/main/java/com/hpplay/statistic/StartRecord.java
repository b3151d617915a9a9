/*
 * Gathers a device snapshot at app launch and serializes it as a login-type JSON record. The
 * snapshot covers the SIM carrier, Wi-Fi MAC, screen size and density, IMEI, IMSI and the
 * installed non-system packages. All collection happens once, in the constructor, so toJson only
 * reads stored fields.
 */
package com.hpplay.statistic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录APP启动信息
 */
public class StartRecord extends StatisticUploader.StatisticItem {

    private String type = "login";
    private String carrier;
    private String time;
    private String mac;
    private String resolution;
    private String dpi;
    private String imei;
    private String imsi;
    private List<AppInfo> appList;


    public StartRecord(Context context) {
        // Needs a Context that can reach the telephony, Wi-Fi and package services.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = telManager.getSimOperatorName();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The MAC defaults to empty, so the JSON always has a mac string, even with no connection
        // info or a null address.
        mac = "";
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first: a portrait screen 1080 pixels wide and 1920 tall gives 1920x1080.
        resolution = metrics.heightPixels + "x" + metrics.widthPixels;
        dpi = metrics.densityDpi + "";
        // getDeviceId and getSubscriberId need the phone-state permission and throw
        // SecurityException without it; a null result is dropped from the JSON.
        imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

        appList = new ArrayList<>();
        // Keeps only packages whose FLAG_SYSTEM bit is clear. Each one's label, package name and
        // version name are copied into an AppInfo.
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            //判断是否为非系统预装的应用程序
            if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) <= 0) {
                AppInfo appInfo = new AppInfo();
                // 获取应用的名称
                appInfo.setAppName(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString());
                //获取包名
                appInfo.setPackageName(packageInfo.packageName);
                //获取应用的版本名称
                appInfo.setVersionName(packageInfo.versionName);
                appList.add(appInfo);
            }

        }


    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("carrier", carrier);
            jsonObject.put("mac", mac);
            jsonObject.put("resolution", resolution);
            jsonObject.put("dpi", dpi);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Plain holder for one installed app's label, package name and version name, filled only
     * through setters.
     */
    public static class AppInfo {
        private String packageName;
        private String appName;
        private String versionName;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}

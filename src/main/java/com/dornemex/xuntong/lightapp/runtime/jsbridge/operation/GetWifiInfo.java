/*
 * Reports Wi-Fi status to a web page. Inside a posted runnable it first sets isWifi from the
 * active network. Then, only if the Wi-Fi radio is enabled, it starts a scan and builds a
 * one-entry list with the connected network's ssid and bssid. success becomes true only on that
 * path; with Wi-Fi off, the list is put as null and the reply goes out with success false.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melvenix.android.config.SessionConfig;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.checkin.util.CheckinUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiInfo extends BaseOperation {

    /**
     * Both fields are assigned inside the posted runnable on each call.
     */
    private WifiManager wifiManager = null;
    private List<ScanResult> list = null;

    public GetWifiInfo(Activity activity, Object... params) {
        super(activity, params);
    }

    @Override
    public void execute(JsRequest json, final JsResponse jsResponse) throws Exception {
        jsResponse.setKeepCallback(true);
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                boolean success = false;
                try {
                    // "isWifi" is a string and is true only when the active network is a
                    // connected wifi network.
                    NetworkInfo activeInfo = ((ConnectivityManager) mActivity.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if(activeInfo != null && activeInfo.isConnected()
                            && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        data.put("isWifi", "true");
                    }else {
                        data.put("isWifi", "false");
                    }
                    wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    final boolean isWifiEnable = wifiManager.isWifiEnabled();
                    // Scanning and reading connection info happen only when the radio is on, so
                    // isWifi can be false while a list is still returned.
                    if(isWifiEnable) {
                        wifiManager.startScan();
                        list = wifiManager.getScanResults();
                        wifiManager.getConfiguredNetworks();
                        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                        JSONArray array = new JSONArray();
                        JSONObject wifiObject = new JSONObject();
                        String ssid = wifiinfo.getSSID();
                        // strip the surrounding quotes from the SSID
                        if(!TextUtils.isEmpty(ssid) && ssid.length() >= 3) {
                            // For a stored SSID of "Office" in quotes, the first cut drops the
                            // leading quote and the second drops the trailing one, leaving Office.
                            // SSIDs shorter than 3 characters are left as they are.
                            ssid = ssid.substring(1, ssid.length());
                            ssid = ssid.substring(0, ssid.length()-1);
                        }
                        // bssid comes from CheckinUtils, not from wifiinfo.
                        String bssid = CheckinUtils.getWifiBssid();
                        wifiObject.put("ssid", ssid);
                        wifiObject.put("bssid", bssid);
                        // isLink is written as the string true for the single entry built here.
                        wifiObject.put("isLink", "true");

                        array.put(wifiObject);
                        data.put("list", array);
                        success = true;
                    }else {
                        data.put("list", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResponse.setSuccess(success);
                mResponse.setData(data);
                mResponse.dispatch();
            }
        });

    }

}

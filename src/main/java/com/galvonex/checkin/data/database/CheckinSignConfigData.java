/*
 * Represents one cached sign config row: the full JSON text plus a config id and latitude and
 * longitude strings, all defaulting to "". One constructor builds a row from a network JSON
 * object. fromCursor rebuilds a row from the database using the column names in
 * CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

import org.json.JSONObject;

public class CheckinSignConfigData {
    public  String   configId = "";
    public  String   configData = ""; // 网络Json 数据
    public  String   configLat = "";
    public  String   configLon = "";

    // DB to
    public CheckinSignConfigData() {
    }

    // Net to DB
    public CheckinSignConfigData(JSONObject dataJson) {
        // A null JSON object leaves every field as "".
        if (dataJson != null) {
            configData = dataJson.toString();
            JSONObject mCompanyJsonObj = dataJson.optJSONObject("data");
            if (mCompanyJsonObj != null) {
                // Reads configId from the top-level object, not from the nested "data" object. It
                // is read only when "data" is an object. optString yields "" if the key is
                // missing. Latitude and longitude are never set here.
                configId = dataJson.optString("configId");
            }
        }
    }

    public static CheckinSignConfigData fromCursor(Cursor cursor) {
        CheckinSignConfigData configData = new CheckinSignConfigData();
        try {
            // Columns are read in order and any exception is swallowed. For example, if CONFIG_ID
            // is absent, getColumnIndex gives -1 and getString throws, so configData keeps its
            // value while configId, configLat and configLon stay "".
            configData.configData = cursor.getString(cursor.getColumnIndex(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.SAVE_DATE));
            configData.configId = cursor.getString(cursor.getColumnIndex(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_ID));
            configData.configLat = cursor.getString(cursor.getColumnIndex(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_LAT));
            configData.configLon = cursor.getString(cursor.getColumnIndex(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_LON));
        } catch (Exception e) {
        }

        return configData;
    }

    @Override
    public String toString() {
        return "CheckinSignConfigData: configId: "+configId+" configData: "+configData+" configLat: "+configLat+" configLon:"+configLon;
    }
}

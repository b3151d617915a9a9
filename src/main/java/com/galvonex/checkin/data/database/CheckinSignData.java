/*
 * Holds one local sign attempt: type, coordinates, Wi-Fi ssid and bssid, photo ids, token, config
 * id, feature fields, remark, record id, date, clock-in type, attachments and times. Every new
 * instance gets a fresh UUID id. fromCursor fills an instance from a database row, swallowing any
 * failure partway. toJson writes all fields with Gson, and the class is Serializable.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckinSignData implements Serializable {
    /**
     * signType starts at 1 while clockInType starts at 0. Any field not set keeps these defaults
     * in toJson output.
     */
    public int    signType = 1;
    public double lng = 0;
    public double lat = 0;
    public String ssid = "";
    public String bssid = "";
    public String photoIds = "";
    public String token = "";
    public String configId = "";
    public String feature = "";
    public String featureDetail = "";
    public String remark = "";
    public String recordId = "";
    public String id = "";
    public String date = "";
    public int    clockInType = 0;

    public ArrayList<StatusAttachment> attachment = new ArrayList<StatusAttachment>();

    public long time = 0l;
    public long clockTime = 0l;


    public CheckinSignData() {
        // Runs for every construction, including inside fromCursor. The id column is not read
        // there, so a row read back gets a new id.
        id = SystemUtils.generateUuid();
    }

    public static CheckinSignData fromCursor(Cursor cursor) {
        CheckinSignData signData = new CheckinSignData();
        try {
            signData.date = cursor.getString(cursor.getColumnIndex("sign_date"));
            // This value is overwritten by the later read of "configid", so that column decides
            // configId.
            signData.configId = cursor.getString(cursor.getColumnIndex("config_id"));
            // Parsing can throw on a null or non-numeric string. For example, if longitude is
            // "abc", date and configId keep their read values, but lng, lat and every later field
            // stay at their defaults.
            signData.lng = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
            signData.lat = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
            signData.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            signData.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            signData.photoIds = cursor.getString(cursor.getColumnIndex("photoids"));
            signData.token = cursor.getString(cursor.getColumnIndex("token"));
            signData.configId = cursor.getString(cursor.getColumnIndex("configid"));
            signData.feature = cursor.getString(cursor.getColumnIndex("feature"));
            signData.featureDetail = cursor.getString(cursor.getColumnIndex("featuredetail"));
            signData.remark = cursor.getString(cursor.getColumnIndex("remark"));
            signData.recordId = cursor.getString(cursor.getColumnIndex("recordid"));
            // clockTime and attachment are never read from the row, so they stay 0 and empty.
            signData.time = Long.valueOf(cursor.getString(cursor.getColumnIndex("time")));
            signData.clockInType = Integer.valueOf(cursor.getString(cursor.getColumnIndex("clockintype")));
        } catch (Exception e) {
        }

        return signData;
    }

    public String toJson() {
        // A new Gson is built per call. Field names become JSON keys, and the output includes
        // clockTime and the attachment list.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Lists most fields but not signType or clockTime.
        return "CheckinSignData: [ lng: " + lng + " lat: " + lat + " ssid: " + ssid + " bssid: " + bssid + " photoIds: " + photoIds + "\n" +
                " token: " + token + " configId: " + configId + " remark:" + remark + " recordId: " + recordId + " id: " + id
                + " date: " + date + " clockInType: " + clockInType + "\n" + " time: " + time + " feature: " + feature + " featureDetail: " + featureDetail + " attachment: "+this.attachment + "]";


    }
}

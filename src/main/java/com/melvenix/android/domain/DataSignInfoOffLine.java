/*
 * Holds one check-in recorded while offline: its time, current and reference coordinates, place
 * names, remark, Wi-Fi ssid and bssid, photo attachments, an in-company flag, an interface URL,
 * the id of a record to update and the date it was saved. saveDataSignInfoOffline builds a fresh
 * record from check-in request parameters and stamps it with the current time, a new UUID and
 * today's date. toJson, fromJson and fromCursor move records to and from JSON text with Gson, so
 * the field names are also the stored keys.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.request.AmendCheckInRequest;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class DataSignInfoOffLine extends JsonBean implements IProguardKeeper, Serializable {
    public String id;
    public long clockInTime;// 时间
    public double longtitude = 0;
    public double latitude = 0;
    public String address;// 地理位置
    public String remark;// 备注
    /**
     * Starts as an empty list, so a newly built record returns a list, not null, from
     * getAttachment.
     */
    public ArrayList<StatusAttachment> attachment = new ArrayList<StatusAttachment>();// 照片
    public String photoId;
    public String featureName;
    public String clockInType;
    /**
     * ssid, bssid and managerOId default to empty strings rather than null.
     */
    public String ssid = "";
    public String bssid = "";
    public String featurenamedetail;
    public int inCompany;
    public double org_latitude = 0;
    public double org_longitude = 0;
    public String mInterfaceUrl;
    public String updateSignId;//更新签到记录
    public String saveDate; //保存的记录日期
    public String managerOId = "";

    public String getAddress() {
        return address;
    }

    public String getBssid() {
        return bssid;
    }

    public long getClockInTime() {
        return clockInTime;
    }

    public String getClockInType() {
        return clockInType;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getFeaturenamedetail() {
        return featurenamedetail;
    }

    public String getId() {
        return id;
    }

    public int getInCompany() {
        return inCompany;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public double getOrg_latitude() {
        return org_latitude;
    }

    public double getOrg_longitude() {
        return org_longitude;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public String getSsid() {
        return ssid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setClockInTime(long clockInTime) {
        this.clockInTime = clockInTime;
    }

    public void setClockInType(String clockInType) {
        this.clockInType = clockInType;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setFeaturenamedetail(String featurenamedetail) {
        this.featurenamedetail = featurenamedetail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInCompany(int inCompany) {
        this.inCompany = inCompany;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * The long overloads widen the value to double. When both overloads exist, an int argument
     * resolves to the long version: setLatitude(30) stores 30.0. The same holds for setLongtitude,
     * setOrg_latitude and setOrg_longitude.
     */
    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public void setLongtitude(long longtitude) {
        this.longtitude = longtitude;
    }

    public void setOrg_latitude(double orgLatitude) {
        org_latitude = orgLatitude;
    }

    public void setOrg_latitude(long org_latitude) {
        this.org_latitude = org_latitude;
    }

    public void setOrg_longitude(double org_longitude) {
        this.org_longitude = org_longitude;
    }

    public void setOrg_longitude(long org_longitude) {
        this.org_longitude = org_longitude;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public ArrayList<StatusAttachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<StatusAttachment> attachment) {
        this.attachment = attachment;
    }

    public String getmInterfaceUrl() {
        return mInterfaceUrl;
    }

    public void setmInterfaceUrl(String mInterfaceUrl) {
        this.mInterfaceUrl = mInterfaceUrl;
    }

    public static DataSignInfoOffLine fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, DataSignInfoOffLine.class);
    }

    public static DataSignInfoOffLine fromJson(String s) {
        return new Gson().fromJson(s, DataSignInfoOffLine.class);
    }

    /**
     * Produces the same JSON form that fromJson and fromCursor read back, with one key per field
     * name.
     */
    public static String toJson(DataSignInfoOffLine offLine) {
        return new Gson().toJson(offLine);
    }
    /**
     * 保存离线签到记录
     * @param account 签到参数
     */
    public static DataSignInfoOffLine saveDataSignInfoOffline(AmendCheckInRequest.AmendCheckInParams account) {
        // Only builds and returns the record; nothing here writes it to storage. With a null
        // account, only the stamps further down are filled. Coordinates stay 0, managerOId and the
        // Wi-Fi fields stay empty, the attachment list stays empty, and updateSignId becomes the
        // text "null".
        DataSignInfoOffLine dataSignInfo = new DataSignInfoOffLine();
        dataSignInfo.bssid = "";
        dataSignInfo.ssid = "";
        if (account != null) {
            dataSignInfo.clockInType = account.mClockInType;
            dataSignInfo.featureName = StringUtils2.valueOrDefault(account.mFeatureName, "");
            dataSignInfo.featurenamedetail = StringUtils2.valueOrDefault(account.mDetailAddress, "");
            // Each coordinate is turned into text with String.valueOf, passed through
            // StringUtils2.valueOrDefault with "0" as the fallback, and parsed back with
            // Double.valueOf. Text that is not a number makes Double.valueOf throw
            // NumberFormatException.
            dataSignInfo.latitude = Double.valueOf(StringUtils2.valueOrDefault(
                    String.valueOf(account.mLat), "0"));
            dataSignInfo.longtitude = Double.valueOf(StringUtils2.valueOrDefault(
                    String.valueOf(account.mLon), "0"));
            dataSignInfo.org_latitude = Double.valueOf(StringUtils2.valueOrDefault(
                    String.valueOf(account.mOrgLat), "0"));
            dataSignInfo.org_longitude = Double.valueOf(StringUtils2.valueOrDefault(
                    String.valueOf(account.mOrgLon), "0"));
            dataSignInfo.inCompany = account.mIncompany;
            dataSignInfo.remark = account.mRemark;
            // address and photoId are left null even when the request carries place data. Only
            // featureName and featurenamedetail hold location text in a new record.
            dataSignInfo.address = null;
            dataSignInfo.photoId = null;
            dataSignInfo.managerOId = StringUtils2.valueOrDefault(account.mManagerId, "");
            dataSignInfo.mInterfaceUrl = account.mInterfaceUrl;
            dataSignInfo.updateSignId = StringUtils2.valueOrDefault(account.mSignId,"");
        }
        // Keeps updateSignId non-null in every result. A null becomes the four-letter text "null",
        // so readers must compare against that string rather than test for null.
        if (dataSignInfo.updateSignId == null) {
            dataSignInfo.updateSignId = "null";
        }

        // These stamps run on every call, with or without an account. Each record gets its own id
        // from SystemUtils.generateUuid and a saveDate formatted with DateUtils.DATE_FORMAT.
        dataSignInfo.clockInTime = System.currentTimeMillis();
        dataSignInfo.id = SystemUtils.generateUuid();
        dataSignInfo.saveDate = DateUtils.formatDate(new Date(), DateUtils.DATE_FORMAT);
        return dataSignInfo;
    }

    public String getManagerOId() {
        return managerOId;
    }

    public void setManagerOId(String managerOId) {
        this.managerOId = managerOId;
    }
}

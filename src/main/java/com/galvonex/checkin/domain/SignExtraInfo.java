/*
 * Gathers extra values for a check-in through plain setters and getters: coordinates, a photo id,
 * the clock-in type, an expand flag and device info. Unlike the neighbouring classes, it has no
 * JSON mapping or Serializable marker. Unset fields stay at 0.0, null or false.
 */
package com.galvonex.checkin.domain;

public class SignExtraInfo {

    private double mLat;

    private double mLon;

    private String photoId;

    /**
     * 打卡类型
     */
    private String mClockInType;

    /**
     * 是否扩展
     */
    private boolean mIsExpand;

    /**
     * 设备信息
     */
    private DeviceInfo mDeviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getClockInType() {
        return mClockInType;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setExpand(boolean expand) {
        mIsExpand = expand;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLon(double lon) {
        mLon = lon;
    }

    public void setClockInType(String clockInType) {
        mClockInType = clockInType;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}

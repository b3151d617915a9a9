package com.galvonex.checkin.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 签到点（考勤地点）设置：位置、范围与上下班时间。
 */
public class CheckPointInfo implements Serializable {

    public String id;
    public String positionName;
    public String positionNameRemark;
    public String address;
    public double lat;
    public double lng;
    public int offset;
    public String startWorkBegin;
    public String startWorkEnd;
    public String endWorkBegin;
    public String endWorkEnd;
    public int clockInSectionTimes;

    public CheckPointInfo() {
    }

    public CheckPointInfo(JSONObject object) {
        id = object.optString("id");
        positionName = object.optString("positionName");
        positionNameRemark = object.optString("positionNameRemark");
        address = object.optString("address");
        lat = object.optDouble("lat", 0);
        lng = object.optDouble("lng", 0);
        offset = object.optInt("offset");
        startWorkBegin = object.optString("startWorkBegin");
        startWorkEnd = object.optString("startWorkEnd");
        endWorkBegin = object.optString("endWorkBegin");
        endWorkEnd = object.optString("endWorkEnd");
        clockInSectionTimes = object.optInt("clockInSectionTimes");
    }

    public SignPointInfo toSignPointInfo() {
        return new SignPointInfo(id, positionNameRemark, positionName, address, lng, lat, offset);
    }
}

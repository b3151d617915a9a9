/*
 * Holds an error id and its text with a construction-time timestamp, and serializes them as an
 * error-type JSON record for the statistics uploader.
 */
package com.hpplay.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录异常信息
 */
public class KeyValueRecord extends StatisticUploader.StatisticItem {

    private String type = "error";
    private String time;
    private String errorId;
    private String errorInfo;

    public KeyValueRecord(String errorId, String errorInfo) {
        // Formatted in the default time zone as year-month-day hour:minute:second.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.errorId = errorId;
        // A null errorId or errorInfo leaves that key out of the JSON.
        this.errorInfo = errorInfo;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("error_id", errorId);
            jsonObject.put("error_info", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

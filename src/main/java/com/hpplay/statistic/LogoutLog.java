/*
 * Records the end of an app session as a logout-type JSON record, with the duration measured from
 * StatisticUploader.lastScheduleTime.
 */
package com.hpplay.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP停留时长记录
 */
public class LogoutLog extends StatisticUploader.StatisticItem {

    private String type = "logout";
    private String time;
    private String duration;


    public LogoutLog() {
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Whole seconds by integer division, so 125900 ms elapsed gives "125" and 999 ms gives
        // "0".
        this.duration = (System.currentTimeMillis() - StatisticUploader.lastScheduleTime) / 1000 + "";
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

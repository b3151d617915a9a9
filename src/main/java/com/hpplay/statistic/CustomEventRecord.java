/*
 * Captures one named custom event, stamps it with the local wall-clock time at construction, and
 * turns it into an event-type JSON record for the statistics uploader.
 */
package com.hpplay.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录自定义事件
 */
public class CustomEventRecord extends StatisticUploader.StatisticItem {

    private String type = "event";
    private String time;
    private String duration;
    private String eventId;
    private String param;

    public CustomEventRecord(String eventId) {
        this.eventId = eventId;
        type = "event";
        // Formatted in the default time zone as year-month-day hour:minute:second.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Custom events carry no length, so duration is always the string 0.
        duration = "0";

    }
    /**
     * Optional; until it is set, the param key is left out of the JSON.
     */
    public void setParam(String param) {
        this.param = param;
    }
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("duration", duration);
            jsonObject.put("event_id", eventId);
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

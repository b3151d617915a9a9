/*
 * Serializes a page-transition record into a JSON string with fixed snake_case keys for the
 * statistics uploader; no method in this class assigns its fields.
 */
package com.hpplay.statistic;

import org.json.JSONException;
import org.json.JSONObject;

public class Callback extends StatisticUploader.StatisticItem {

    private String type;
    private String time;
    /**
     * 页面id
     */
    private String pageId;
    /**
     * 上一个页面或action
     */
    private String fromPage;
    /**
     * 之后的页面或action
     */
    private String toPage;
    /**
     * 停留时长
     */
    private String duration;
    /**
     * 扩展字段
     */
    private String param;

    /**
     * Builds a new JSONObject on each call. A field left null is dropped by put rather than
     * written, and a JSONException only prints its trace before the keys added so far are
     * returned.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("page_id", pageId);
            jsonObject.put("from_page", fromPage);
            jsonObject.put("to_page", toPage);
            jsonObject.put("duration", duration);
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

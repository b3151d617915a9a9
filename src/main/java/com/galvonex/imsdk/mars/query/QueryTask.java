/*
 * Builds a JSON query request from a command name, the fixed type "query" and an optional
 * last-update time, and when the task ends reports one space-separated statistics line under
 * "onTaskEnd". The annotation marks it as a secure task with longLink false, and its host and path
 * are empty.
 */
package com.galvonex.imsdk.mars.query;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.imsdk.mars.task.AbsJsonMarsTask;
import com.galvonex.imsdk.mars.util.MarsTask;

import org.json.JSONException;
import org.json.JSONObject;

@MarsTask(longLink = false, secure = true, priority = 2, host = "", path = "")
public class QueryTask extends AbsJsonMarsTask {
    private String cmd;
    private String lastUpdateTime;

    public QueryTask(String cmd, String lastUpdateTime) {
        super(new JSONObject(), new JSONObject());
        priority = PRIORITY_MID_HIGH;
        properties.putBoolean("send_only", false);
        this.cmd = cmd;
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public void buildRequest(JSONObject requestJson) {
        try {
            requestJson.put("cmd", cmd);
            requestJson.put("type", "query");
            // A null or empty lastUpdateTime leaves the key out entirely, rather than sending an
            // empty value.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                requestJson.put("lastUpdateTime", lastUpdateTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject responseJson) {

    }

    @Override
    public void setPriority(int errType, int errCode) {
        try {
            StringBuilder sb = new StringBuilder();
            // Sizes are UTF-8 byte counts, not character counts; for example, code 0, a 120-byte
            // request, 350 ms elapsed and an 800-byte response give "0 120 350 800".
            sb.append(errCode).append(" ")
                    .append(requestJson.toString().getBytes("utf-8").length).append(" ")
                    .append(SystemClock.elapsedRealtime() - startRealtime).append(" ")
                    .append(responseJson.toString().getBytes("utf-8").length);

            if (errCode != 0) {
                // Spaces are stripped so the appended response JSON stays a single trailing field
                // of the space-separated line.
                sb.append(" ").append(responseJson.toString().replace(" ", ""));
            }
            reportStat(this.getClass().getName(), "onTaskEnd", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

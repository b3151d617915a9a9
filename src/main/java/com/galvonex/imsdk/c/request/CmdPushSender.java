/*
 * Turns a tag map into queued network tasks. For each entry with a non-empty key it enqueues one
 * QueryTask on the shared MarsServiceProxy queue. It then enqueues one QueryPushRequest carrying a
 * push-query JSON command with this device's id. QueryPushRequest's callbacks are empty, so the
 * push query's outcome is dropped.
 */
package com.galvonex.imsdk.c.request;

import android.text.TextUtils;
import android.util.Log;

import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.mars.util.MarsTask;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.task.cmd.CmdRequest;
import com.galvonex.imsdk.mars.query.QueryTask;
import com.galvonex.utils.DeviceInfo2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdPushSender implements PushSubscriber {
    public CmdPushSender() {
    }

    @Override
    public void subscribe(Map<String, String> tags) {
        // A null map skips everything, including the push query; an empty map still sends the push
        // query.
        if (tags != null) {
            Log.i("oswin", "CMDMarsImpl::execQueryCmdAfterConnected: " + Arrays.toString(tags.entrySet().toArray()));

            Iterator<Map.Entry<String, String>> it = tags.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry =  it.next();
                // Entries with a null or empty key are skipped, while a null value is passed to
                // QueryTask as is.
                if (!TextUtils.isEmpty(entry.getKey())) {
                    MarsServiceProxy.getInstance().enqueueTask(new QueryTask(entry.getKey(), entry.getValue()));
                }
            }

            try {
                JSONObject jsq = new JSONObject();
                jsq.put("cmd", "push");
                jsq.put("type", "query");
                jsq.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
                MarsServiceProxy.getInstance().enqueueTask(new QueryPushRequest(jsq, new JSONObject()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Marks this request as a secure, non-long-link task with priority 2 and empty host and path.
     */
    @MarsTask(longLink = false, secure = true, priority = 2, host = "", path = "")
    public static class QueryPushRequest extends CmdRequest {
        public QueryPushRequest(JSONObject reqJson, JSONObject resJson) {
            super(reqJson, resJson);
        }

        @Override
        public void onSuccess(JSONObject resJson) {

        }

        @Override
        public void onFailure(JSONObject errJson) {

        }

        @Override
        public void onProgress(int current, int total) {

        }
    }
}

/*
 * Turns each subscription entry into a JSON query command and hands it to the push manager, one
 * send per non-empty key.
 */
package com.galvonex.imsdk.api.impl;

import android.text.TextUtils;

import java.util.Map;

import com.galvonex.imsdk.api.PushSubscriber;
import com.galvonex.imsdk.push.PushManager2;

public class PushSubscriberImpl implements PushSubscriber {

    /**
     * Example: cmd "groups" with time "T" gives {"cmd":"groups",
     * "type":"query","lastUpdateTime":"T"}; an empty time drops that field, and an empty or null
     * cmd is returned unchanged.
     */
    private String buildQueryCommand(String cmd, String lastUpdateTime) {
        if (!TextUtils.isEmpty(cmd)) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"cmd\":\"").append(cmd).append("\", \"type\":\"query\"");
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                sb.append(",\"lastUpdateTime\":\"").append(lastUpdateTime).append("\"");
            }
            sb.append("}");
            cmd = sb.toString();
        }
        return cmd;
    }

    @Override
    public void subscribe(Map<String, String> params) {
        // A null map sends nothing, and entries go out in the map's iteration order.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String cmd = buildQueryCommand(entry.getKey(), entry.getValue());
                    PushManager2.getInstance().trySendMsg(cmd);
                }
            }
        }
    }

}

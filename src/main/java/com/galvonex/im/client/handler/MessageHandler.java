/*
 * Handles the message push by fetching the group list. When the current user has no cached fetch
 * time, it fetches with a null time. When the pushed lastUpdateTime sorts after the cached time,
 * it fetches from the cached time.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.galvonex.im.client.IMClient;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

/**
 * 通知客户端有新消息了
 */

public class MessageHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject jsonObject) {
        String updateTime = jsonObject.optString("lastUpdateTime");
        // An empty or missing pushed time does nothing, even with no cache; times are compared as
        // strings, so both need one fixed-width format.
        if (!TextUtils.isEmpty(updateTime)) {
            String userId = ChatManager.getInstance().getUserId();
            String localUpdateTime = Cache.getGroupLastFetchTime(userId);
            if (TextUtils.isEmpty(localUpdateTime)) {
                IMClient.getInstance().getGroupList(false, null);
            } else if (updateTime.compareTo(localUpdateTime) > 0) {
                IMClient.getInstance().getGroupList(false, localUpdateTime);
            }
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "message";
    }
}

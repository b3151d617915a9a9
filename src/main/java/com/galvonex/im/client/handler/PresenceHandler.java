/*
 * Answers the presence command with process and cancel methods that both do nothing, so presence
 * pushes are discarded.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.galvonex.im.client.CmdHandler;

import org.json.JSONObject;

public class PresenceHandler implements CmdHandler {
    @Override
    public void process(JSONObject jsonObject) {
        // 在线状态推送不做处理
    }

    @NonNull
    @Override
    public String getCmd() {
        return "presence";
    }

    @Override
    public void cancel() {

    }
}

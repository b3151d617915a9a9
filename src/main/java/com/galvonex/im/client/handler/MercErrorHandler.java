/*
 * Handles the merc_error push: code 1 logs the IM client out and then back in, other codes do
 * nothing, and any exception is printed rather than thrown.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.galvonex.im.client.IMClient;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class MercErrorHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject jsonObject) {
        try {
            int code = jsonObject.optInt("code");
            if (code == 1) {
                IMClient.getInstance().logout(false);
                IMClient.getInstance().login();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "merc_error";
    }
}

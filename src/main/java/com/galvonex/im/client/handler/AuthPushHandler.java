/*
 * Handles the auth command directly as a CmdHandler rather than through PushCmdHandler. Only a
 * message with success false and errorCode 2 does anything. The erase flag in the optional data
 * object picks between logoutXt on the home activity and logoutAndLogin on the application
 * context, and both receive the server's error text. All IMClient work is then cancelled.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.galvonex.im.client.CmdHandler;
import com.galvonex.im.client.IMClient;

import org.json.JSONObject;

public class AuthPushHandler implements CmdHandler {
    @Override
    public void process(JSONObject msg) {
        boolean success = msg.optBoolean("success");
        int errorCode = msg.optInt("errorCode");
        // optBoolean and optInt default to false and 0, so a message missing both fields is
        // ignored, as is any other error code.
        if (!success && errorCode == 2) {
            JSONObject jsonObject = msg.optJSONObject("data");
            // Stays false when data is absent, so the logoutXt path is taken by default.
            boolean erase = false;
            if (jsonObject != null) {
                erase = jsonObject.optBoolean("erase");
            }
            String errorMsg = msg.optString("error");
            if (!erase) {
                IntentHelper.logoutXt(HomeMainFragmentActivity.getHomeActivity(),
                        errorMsg);
            } else {
                IntentHelper.logoutAndLogin(MelvenixApplication.getContext(),
                        errorMsg);
            }
            // Runs after either logout branch.
            IMClient.getInstance().cancelAll();
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "auth";
    }

    @Override
    public void cancel() {

    }
}

package com.galvonex.route.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.framework.router.RouteProvider;

import java.util.HashSet;
import java.util.Set;

public class LightAppCenterRouter implements RouteProvider {

    private Set<String> schemes = new HashSet<>();

    public LightAppCenterRouter() {
        this.schemes.add("cloudhub://lightApp/appCenter");
    }

    @Override
    public boolean matches(String url) {
        if (!TextUtils.isEmpty(url)) {
            String action;
            if (url.contains("?")) {
                action = url.substring(0, url.indexOf("?"));
            } else
                action = url;

            return schemes.contains(action);
        }

        return false;
    }

    @Override
    public void route(Context context, String url, int flags, Bundle extras, String callbackId) {
        // Does nothing for a non-Activity context, and the url's query is ignored.
        if (context instanceof Activity) {
            // Always opens the same app id whatever the url carries.
            LightAppLauncher.openLightAppById((Activity) context, "10713", null, null);
        }

    }

}

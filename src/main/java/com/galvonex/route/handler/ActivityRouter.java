/*
 * Opens activities for the cloudhub urls listed in ActivityRouteTable. The constructor copies the
 * table into a map keyed by url without its query, and matches and route strip incoming urls the
 * same way before the lookup. route builds an Intent that carries the full url as data, the bundle
 * as extras and the callback id, then starts it from the given context.
 */
package com.galvonex.route.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvonex.framework.router.RouteProvider;
import com.galvonex.route.registry.ActivityRouteEntry;
import com.galvonex.route.registry.ActivityRouteTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simply route activities from xxx://xxx url.
 */
public class ActivityRouter implements RouteProvider {

    private final Map<String, Class<? extends Activity>> activityMap;

    public ActivityRouter() {
        activityMap = new HashMap<>();
        registerRoutes();
    }

    private void registerRoutes() {
        // A failure while reading the table is printed and swallowed. The router then keeps
        // whatever entries were registered up to that point.
        try {
            final List<ActivityRouteEntry> routes = ActivityRouteTable.getRoutes();
            if (routes != null) {
                for (ActivityRouteEntry route : routes) {
                    registerRoute(route.url, route.activityClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerRoute(String url, Class<? extends Activity> clazz) {
        // Empty urls are skipped, and a later entry with the same url replaces an earlier one.
        if (!TextUtils.isEmpty(url)) {
            String action = stripQuery(url);
            activityMap.put(action, clazz);
        }
    }

    @Override
    public boolean matches(String url) {
        String action = stripQuery(url);
        return activityMap.containsKey(action);
    }

    @Override
    public void route(Context context, String url, int flags, Bundle bundle, String callbackId) {
        final String action = stripQuery(url);
        final Intent intent = new Intent();
        // Without a match the intent has no target class; only the data uri and extras are set.
        if (activityMap.containsKey(action)) {
            intent.setClass(context, activityMap.get(action));
        }

        intent.setData(Uri.parse(url));
        if (bundle != null) {
            // The callback id is put in after this call, so replacing the extras cannot drop it.
            intent.replaceExtras(bundle);
        }

        if (!TextUtils.isEmpty(callbackId)) {
            intent.putExtra("callback_id", callbackId);
        }

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Caller flags are added on top of the new-task flag, not in place of it.
        if (flags != 0) {
            intent.addFlags(flags);
        }

        context.startActivity(intent);
    }

    private static String stripQuery(String url) {
        String action;
        int index = url.indexOf("?");
        if (index > -1) {
            action = url.substring(0, index);
        } else {
            action = url;
        }
        return action;
    }

}

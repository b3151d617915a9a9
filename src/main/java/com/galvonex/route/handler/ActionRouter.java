package com.galvonex.route.handler;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.framework.router.RouteProvider;
import com.galvonex.route.action.CreateGroupJudgeAction;
import com.galvonex.route.action.CreateLiveAction;
import com.galvonex.route.action.RouteAction;

import java.util.HashMap;
import java.util.Map;

public class ActionRouter implements RouteProvider {

    private final Map<String, RouteAction> actions = new HashMap<>();

    public ActionRouter() {
        this.actions.put("cloudhub://createLive", new CreateLiveAction());
        this.actions.put("cloudhub://createGroup/judgeExist", new CreateGroupJudgeAction());
    }

    @Override
    public boolean matches(String url) {
        String action = stripQuery(url);
        return actions.containsKey(action);
    }

    @Override
    public void route(Context context, String url, int flags, Bundle bundle, String callbackId) {
        // Assumes matches returned true; an unknown url has no entry here and throws a
        // NullPointerException.
        actions.get(stripQuery(url)).handle(context, url, callbackId, bundle);
    }

    /**
     * Everything from the first '?' on is dropped; a url with no '?' is returned unchanged.
     */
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

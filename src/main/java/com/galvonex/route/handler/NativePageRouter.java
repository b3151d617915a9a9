package com.galvonex.route.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteProvider;

import java.util.HashSet;
import java.util.Set;

public class NativePageRouter implements RouteProvider {

    private Set<String> schemes = new HashSet<>();

    public NativePageRouter() {
        this.schemes.add("cloudhub://status");
        this.schemes.add("cloudhub://local");
        this.schemes.add("cloudhub://todo");
        this.schemes.add("cloudhub://todonew");
        this.schemes.add("cloudhub://todolist");
        this.schemes.add("cloudhub://chat");
        this.schemes.add("cloudhub://personalsetting");
        this.schemes.add("cloudhub://start");
        this.schemes.add("cloudhub://invite");
        this.schemes.add("cloudhub://voiceMeeting");
        this.schemes.add("cloudhub://createvoicemeeting");
        this.schemes.add("cloudhub://personinfo");
        this.schemes.add("cloudhub://filepreview");
        this.schemes.add("cloudhub://enterpriseauth");
        this.schemes.add("cloudhub://orglist");
        this.schemes.add("cloudhub://appdetail");
        this.schemes.add("cloudhub://appcategory");
        this.schemes.add("cloudhub://lightapp");
        this.schemes.add("cloudhub://appbrand");
        this.schemes.add("cloudhub://freecall");
        this.schemes.add("cloudhub://createteam");
        this.schemes.add("cloudhub://groupfile");
        this.schemes.add("cloudhub://live");
        this.schemes.add("cloudhub://liveReservation");
        this.schemes.add("cloudhub://chatdetail");

        this.schemes.add("cloudhub://jointoforward");
        this.schemes.add("cloudhub://photoapp");
        this.schemes.add("cloudhub://takephotoapp");
        this.schemes.add("cloudhub://videoapp");
        this.schemes.add("cloudhub://myfileapp");
        this.schemes.add("cloudhub://enterprisedisk");
        this.schemes.add("cloudhub://atapp");
        this.schemes.add("cloudhub://locationapp");
        this.schemes.add("cloudhub://voicemeetingapp");
        this.schemes.add("cloudhub://smsnotifyapp");
        this.schemes.add("cloudhub://tracelessapp");
        this.schemes.add("cloudhub://liveapp");
        this.schemes.add("cloudhub://recognizeqrcodeandbizcard");
    }

    @Override
    public boolean matches(String url) {
        // A null or empty url returns false before any substring work is done.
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
        RouteBuilder.getCallback(callbackId);
        SchemeRouter.routeUrl(context, url, null);
    }

}

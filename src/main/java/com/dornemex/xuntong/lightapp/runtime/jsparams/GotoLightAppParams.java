package com.dornemex.xuntong.lightapp.runtime.jsparams;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

/**
 * gotoLightApp: the app (or, without an app id, the url) to open, and the callback id the page
 * gets when it closes.
 */
public class GotoLightAppParams implements IProguardKeeper {

    @Data
    public static class RequestParams implements IProguardKeeper {
        private String appId;
        private String appName;
        private String urlParam;
        private String callbackId;
    }
}

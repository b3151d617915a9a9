package com.melvenix.android.util;

import android.app.Activity;
import android.os.Bundle;

import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

/**
 * Opens the tribe (portal app 103, PortalModel.APP_BULUO_ID): the hybrid app 10705 that
 * FellowFragment loads for the tribe app type.
 */
public class ShareLauncher {

    public enum ShareType {
        START
    }

    /**
     * START opens the tribe's first page. The bundle's "count" (the last load time that drives the
     * portal's red dot) is not needed to open it.
     */
    public static void start(Activity activity, Bundle bundle, ShareType type) {
        LightAppLauncher.openLightAppById(activity, "10705", "", null);
    }
}

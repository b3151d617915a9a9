package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;

/**
 * Opens a light app named by its tag, the app's unique identifier (OpenLightAppByTagOperation).
 */
public class LightAppNavigator {

    /**
     * The tag stands for the app id: the app's info and address are fetched from the server and
     * the app opens in the light-app container.
     */
    public static void openByTag(Activity activity, String tag) {
        LightAppLauncher.openLightAppById(activity, tag, null, null);
    }
}

/*
 * Pairs one route url with the Activity class it opens. ActivityRouter registers each entry under
 * its url with any query removed.
 */
package com.galvonex.route.registry;

import android.app.Activity;

/**
 * Data class for activity route registry.
 */
public class ActivityRouteEntry {

    public String url;
    public Class<? extends Activity> activityClass;

    public ActivityRouteEntry(String url, Class<? extends Activity> activityClass) {
        this.url = url;
        this.activityClass = activityClass;
    }

}

package com.dornemex.eas.eclite.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * State of the system the app runs in.
 */
public class SystemStateUtils {

    /**
     * True when the system restricts the app's background data (data saver with the app not
     * whitelisted).
     */
    public static boolean isRestricted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}

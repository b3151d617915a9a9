/*
 * Static helpers that LogSdk.buildCommonHeader uses: a runtime-permission check and request, the
 * app's version name, and UTF-8 URL encoding.
 */
package com.galvonex.logsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PermissionUtils {

    /**
     * 随后回调
     * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     */
    public static void requestPermissions3(Object host, int requestCode, String... permissions) {
        // Only an Activity or a support Fragment host issues a request; any other object does
        // nothing. The result arrives in onRequestPermissionsResult with requestCode.
        if(host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        } else if(host instanceof Fragment) {
            ((Fragment)host).requestPermissions(permissions, requestCode);
        }
    }

    public static boolean checkPermissions(Context context, String... permissions) {
        // Below Android M, permissions are granted at install time, so this returns true. From M
        // on, every listed permission must be granted, and an empty list returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            boolean permissionAvailable = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!permissionAvailable) {
                return false;
            }
        }
        return true;
    }

    public static String getVersionName(Context context) {
        // Returns "" when the package is not found. A null versionName is passed through
        // unchanged.
        String verName = "";
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    /**
     * UTF-8 is a standard charset, so the RuntimeException branch is not reached. Spaces become
     * "+", and null input throws.
     */
    public static final String urlEncode(final String encodingString) {
        try {
            return URLEncoder.encode(encodingString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}

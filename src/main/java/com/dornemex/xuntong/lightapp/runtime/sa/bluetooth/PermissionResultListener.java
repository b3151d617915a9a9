/*
 * Base for PermissionManager results: the raw hook does nothing by default, and the
 * package-private abstract methods force subclasses into this package.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import android.support.annotation.NonNull;

import java.util.List;

public abstract class PermissionResultListener {
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    abstract void onPermissionsGranted(int code, List<String> granted);

    abstract void onPermissionsDenied(int code, List<String> list);

}

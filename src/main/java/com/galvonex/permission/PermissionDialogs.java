package com.galvonex.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 权限被拒绝时的提示框。
 */
public class PermissionDialogs {

    private PermissionDialogs() {
    }

    public static void showDeniedDialog(Activity activity, DialogInterface.OnClickListener listener, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}

package com.galvonex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galvonex.utils.permission.PermissionKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限：检查、申请与结果分发。
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every given permission is held; always true before Android M.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return hasPermission(context, permissions);
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        requestPermission(activity, requestCode, permissions);
    }

    /**
     * Splits the result into granted and denied lists. Granted permissions are reported first,
     * then the denied ones, each only when the list is not empty.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    // Profile fields the server lets the user change (see PermissionKeys).

    public static boolean canEditDepartment(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.DEPARTMENT);
    }

    public static boolean canEditJobTitle(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.JOB_TITLE);
    }

    public static boolean canEditBirthday(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.BIRTHDAY);
    }

    public static boolean canEditIdentityId(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.IDENTITY_ID);
    }

    public static boolean canEditTeamName(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.TEAM_NAME);
    }

    public static boolean canEditHireDate(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.HIRE_DATE);
    }

    public static boolean canEditPositiveDate(Map<String, Boolean> permissions) {
        return PermissionKeys.isEditable(permissions, PermissionKeys.POSITIVE_DATE);
    }
}

/*
 * Process-wide holder of a remote IPermissionManager; each public method forwards one call to it,
 * with fixed codes where the call takes one. While no manager is set, the actions do nothing, the
 * checks return false and getAccessState returns an empty string. A RemoteException is printed and
 * swallowed, so callers get these same defaults on failure. setPermissionService must run before
 * any call has an effect.
 */
package com.melvenix.android.remote;

import android.os.RemoteException;

import com.melvenix.android.service.permission.IPermissionManager;

public class PermissionHolder {

    private static PermissionHolder instance = null;

    private IPermissionManager permissionService = null;

    public static PermissionHolder getInstance() {
        if (instance == null) {
            synchronized (PermissionHolder.class) {
                if (instance == null) {
                    instance = new PermissionHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Despite the name, this only forwards to openAccessibilitySettings; no session state is kept.
     */
    public void startSession() {
        if (permissionService != null) {
            try {
                //启动无障碍服务
                permissionService.openAccessibilitySettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only forwards to openOverlaySettings; nothing here is stopped.
     */
    public void stopSession() {
        if (permissionService != null) {
            try {
                //启动悬浮窗服务
                permissionService.openOverlaySettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only forwards to openNotificationSettings.
     */
    public void resetSession() {
        if (permissionService != null) {
            try {
                permissionService.openNotificationSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests code 7 through requestPermission.
     */
    public void selectMode() {
        if (permissionService != null) {
            try {
                permissionService.requestPermission(7);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * enableOption and disableOption set code 4 to true and to false.
     */
    public void enableOption() {
        if (permissionService != null) {
            try {
                permissionService.setPermission(4, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void disableOption() {
        if (permissionService != null) {
            try {
                permissionService.setPermission(4, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when no manager is set and when the remote call fails, so false alone
     * does not mean the permission is denied; the other hasAccess methods work the same way with
     * their own codes.
     */
    public boolean hasAccess201() {
        boolean result = false;
        if (permissionService != null) {
            try {
                result = permissionService.isPermissionGranted(201);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasAccess202() {
        boolean result = false;
        if (permissionService != null) {
            try {
                result = permissionService.isPermissionGranted(202);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasAccess203() {
        boolean result = false;
        if (permissionService != null) {
            try {
                result = permissionService.isPermissionGranted(203);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasAccess204() {
        boolean result = false;
        if (permissionService != null) {
            try {
                result = permissionService.isPermissionGranted(204);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasAccess206() {
        boolean result = false;
        if (permissionService != null) {
            try {
                result = permissionService.isPermissionGranted(206);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getAccessState() {
        if (permissionService == null) {
            return "";
        }
        // Picks 401 if check 201 passes, else 402 if check 202 passes, else 0; each check is a
        // separate remote call, so this makes up to three calls.
        int type = 0;
        if (hasAccess201()) {
            type = 401;
        } else if (hasAccess202()) {
            type = 402;
        }
        String description = "";
        try {
            //获取当前权限状态
            description = permissionService.getPermissionDescription(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Stays empty if the description call fails.
        return description;
    }

    public void setPermissionService(IPermissionManager permissionService) {
        this.permissionService = permissionService;
    }

}

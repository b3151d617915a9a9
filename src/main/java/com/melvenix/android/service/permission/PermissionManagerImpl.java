package com.melvenix.android.service.permission;

import android.content.Context;
import android.os.RemoteException;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.accessibilitysdk.AccessibilityController;
import com.galvonex.accessibilitysdk.core.AccessibilityAction;
import com.galvonex.accessibilitysdk.util.AccessibilityChecker;
import com.galvonex.logsdk.LogSdk;

/**
 * Process-wide permission manager, reached both directly and through DefendBinder.
 */
public class PermissionManagerImpl extends IPermissionManager.Stub {
    private static PermissionManagerImpl instance = null;

    /**
     * Double-checked lazy singleton; instance is not volatile.
     */
    public static PermissionManagerImpl getInstance() {
        if (instance == null) {
            synchronized (PermissionManagerImpl.class) {
                if (instance == null) {
                    instance = new PermissionManagerImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void openAccessibilitySettings() throws RemoteException {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        // Each call builds a new action with the application context; the type numbers here match
        // the codes requestPermission uses.
        new AccessibilityAction.Builder()
                .withContext(context)
                .withType(1)
                .build()
                .openAccessibilitySettings();
    }

    @Override
    public void openOverlaySettings() throws RemoteException {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        new AccessibilityAction.Builder()
                .withContext(context)
                .withType(2)
                .build()
                .openOverlaySettings();
    }

    @Override
    public void openNotificationSettings() throws RemoteException {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        new AccessibilityAction.Builder()
                .withContext(context)
                .withType(5)
                .build()
                .openNotificationSettings();
    }

    /**
     * Not part of IPermissionManager, so only in-process callers or requestPermission code 6 reach
     * it.
     */
    public void openPopupSettings() {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        new AccessibilityAction.Builder()
                .withContext(context)
                .withType(6)
                .build()
                .openPopupSettings();
    }

    /**
     * Not in the binder interface; reachable remotely only through requestPermission code 7.
     */
    public void openBatterySettings() throws RemoteException {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        new AccessibilityAction.Builder()
                .withContext(context)
                .withType(7)
                .build()
                .openBatterySettings();
    }

    public void addListener(LogSdk listener) {
        AccessibilityController.getInstance().addListener(listener);
    }

    // Unknown permission codes report false.
    @Override
    public boolean isPermissionGranted(int permission) {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        // Status queries use the 201 to 206 codes, which differ from the 1 to 7 codes
        // requestPermission takes.
        if (permission == 201) {
            return AccessibilityChecker.isAccessibilityEnabled(context);
        }
        if (permission == 202) {
            return AccessibilityChecker.isOverlayEnabled(context);
        }
        if (permission == 203) {
            return AccessibilityChecker.isNotificationEnabled(context);
        }
        if (permission == 204) {
            return AccessibilityChecker.isPopupEnabled(context);
        }
        if (permission == 205) {
            return AccessibilityChecker.isBatteryOptimized(context);
        }
        if (permission == 206) {
            return AccessibilityChecker.isAutoStartEnabled(context);
        }

        return false;
    }

    @Override
    public void requestPermission(int permission) throws RemoteException {
        // Only codes 1, 2, 6 and 7 open a screen. Notification settings, type 5, is not mapped
        // here, and any other code does nothing.
        switch (permission) {
            case 1:
                openAccessibilitySettings();
                break;
            case 2:
                openOverlaySettings();
                break;
            case 6:
                openPopupSettings();
                break;
            case 7:
                openBatterySettings();
                break;
            default:
                break;
        }
    }

    // Unknown codes give an empty description.
    @Override
    public String getPermissionDescription(int permission) {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        String description = "";
        // Only 401 and 402 have descriptions.
        if (permission == 401) {
            description = AccessibilityChecker.getAccessibilityDescription(context);
        } else if (permission == 402) {
            description = AccessibilityChecker.getOverlayDescription(context);
        }
        return description;
    }

    @Override
    public void setPermission(int permission, boolean enabled) throws RemoteException {
        Context context = MelvenixApplication.getInstance().getApplicationContext();
        // The raw permission code is used as the action type unchanged.
        AccessibilityAction action = new AccessibilityAction.Builder()
                .withContext(context)
                .withType(permission)
                .withEnabled(enabled)
                .build();

        // Enables when the service is not running and disables when it is; the enabled flag is
        // only handed to the builder.
        boolean isRunning = AccessibilityChecker.isServiceRunning(context);
        if (!isRunning) {
            action.enable();
        } else {
            action.disable();
        }
    }
}

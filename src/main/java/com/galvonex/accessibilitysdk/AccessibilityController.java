package com.galvonex.accessibilitysdk;

import android.content.Context;

import com.galvonex.accessibilitysdk.accessibilityManager.AccessibilityDirector;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;
import com.galvonex.logsdk.LogSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sets up the guide's directors with the application context and records when a guide step
 * ends (AccessibilityFinishEventReceiver).
 */
public class AccessibilityController {

    private static final AccessibilityController INSTANCE = new AccessibilityController();

    private Context appContext;
    private final List<LogSdk> listeners = new ArrayList<>();

    private AccessibilityController() {
    }

    public static AccessibilityController getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Hands the context to both directors and loads the guide configs from the assets.
     */
    public void init() {
        if (appContext == null) {
            return;
        }
        PermissionDirector.getInstance().setContext(appContext);
        AccessibilityDirector.getInstance().setContext(appContext);
        PermissionDirector.getInstance().initManualPermissionBean();
        AccessibilityDirector.getInstance().initAccessibilityPermissionBean();
    }

    /**
     * Logs every finished guide step into the given log.
     */
    public void addListener(LogSdk logSdk) {
        if (logSdk != null && !listeners.contains(logSdk)) {
            listeners.add(logSdk);
        }
    }

    public void onFinish() {
        AccessibilityDirector.getInstance().onEventFinish();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        for (LogSdk logSdk : listeners) {
            logSdk.writeLog("accessibility guide finished", time, "accessibility");
        }
    }
}

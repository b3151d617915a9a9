package com.melvenix.android.service.permission;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.galvonex.accessibilitysdk.core.AccessibilityHandler;

/**
 * Passes every accessibility event to the shared AccessibilityHandler, which gets this service as
 * its context.
 */
public class PermissionAccessibilityService extends AccessibilityService {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        AccessibilityHandler.getInstance().onAccessibilityEvent(this, accessibilityEvent);
    }

    @Override
    public void onInterrupt() {

    }
}

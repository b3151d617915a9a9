package com.galvonex.accessibilitysdk.core;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.galvonex.accessibilitysdk.launcher.EventDispatcher;

/**
 * Entry point of the accessibility service: hands each event to the registered listeners.
 */
public class AccessibilityHandler {

    private static final AccessibilityHandler INSTANCE = new AccessibilityHandler();

    private AccessibilityHandler() {
    }

    public static AccessibilityHandler getInstance() {
        return INSTANCE;
    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        EventDispatcher.getInstance().onAccessibilityEvent(service, event);
    }
}

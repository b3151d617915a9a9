package com.galvonex.accessibilitysdk.launcher;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Receives the events of the app's accessibility service through EventDispatcher.
 */
public interface AccessibilityEventListener {
    void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event);
}

/*
 * Notified when a long-press image preview starts or ends.
 */
package com.melvenix.android.ui.view.emotion;

public interface PreViewListener {
    void onPreViewChanged(boolean isPreView);
}

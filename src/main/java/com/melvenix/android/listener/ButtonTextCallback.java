package com.melvenix.android.listener;

/**
 * Lets a background job (e.g. an update download) change the label of a dialog button.
 */
public interface ButtonTextCallback {
    void updateButtonText(String text, int viewId);
}

package com.melvenix.android.ui.fragment;

/**
 * A home tab fragment that handles a double tap on its footer tab itself.
 */
public interface FooterTabDoubleClickable {
    void onFooterTabDoubleClick();
}

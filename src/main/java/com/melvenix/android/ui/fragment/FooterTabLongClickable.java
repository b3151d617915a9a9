package com.melvenix.android.ui.fragment;

/**
 * A home tab fragment that handles a long press on its footer tab.
 */
public interface FooterTabLongClickable {
    void onFooterTabLongClick();
}

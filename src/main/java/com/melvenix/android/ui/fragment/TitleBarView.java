package com.melvenix.android.ui.fragment;

import android.view.View;

/**
 * Lets a caller choose title bar buttons without knowing the bar's layout.
 */
public interface TitleBarView {
    void showBackButton();

    void showCloseButton();

    void setRightClickListener(View.OnClickListener listener);
}

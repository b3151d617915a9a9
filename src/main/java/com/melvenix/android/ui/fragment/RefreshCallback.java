package com.melvenix.android.ui.fragment;

/**
 * 刷新callback
 */
public interface RefreshCallback {

    /**
     * 刷新
     */
    void onRefresh();
}

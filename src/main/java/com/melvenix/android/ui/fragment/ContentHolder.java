/*
 * Lets a screen show or hide its loading state and expose its content view.
 */
package com.melvenix.android.ui.fragment;

import android.view.View;

/**
 * 内容布局持有接口
 */
public interface ContentHolder {

    void showLoading();

    void hideLoading();

    View getContentView();
}

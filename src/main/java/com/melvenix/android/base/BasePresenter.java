package com.melvenix.android.base;

/**
 * A screen's presenter; start() loads the screen's first data.
 */
public interface BasePresenter {
    void start();
}

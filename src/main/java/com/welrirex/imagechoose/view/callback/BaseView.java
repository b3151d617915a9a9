package com.welrirex.imagechoose.view.callback;

/**
 * BaseView
 */
public interface BaseView {
}

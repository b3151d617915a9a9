package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 加载状态回调接口
 * 用于显示和隐藏加载指示器
 */
public interface LoadingCallback {
    /**
     * 显示加载状态
     */
    void showLoading();

    /**
     * 隐藏加载状态
     */
    void hideLoading();
}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 页面状态回调接口
 * 用于处理页面状态变化
 */
public interface PageStateCallback {
    /**
     * 页面URL变化回调
     *
     * @param url 新的URL
     */
    void onUrlChanged(String url);
    
    /**
     * 页面状态变化回调
     *
     * @param state 页面状态
     */
    void onStateChanged(int state);
}

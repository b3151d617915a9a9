package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 返回操作回调接口
 * 用于处理返回按钮或返回操作
 */
public interface BackCallback {
    /**
     * 处理返回操作
     */
    void onBackPressed();
}

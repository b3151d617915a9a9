package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 页面状态回调接口
 * 用于处理页面状态变化
 */
public interface PageStateCallback {
    /**
     * 页面加载进度变化回调
     *
     * @param progress 加载进度，0 到 100
     */
    void onProgressChanged(int progress);

    /**
     * 页面标题变化回调
     *
     * @param title 新的标题
     */
    void onTitleChanged(String title);
}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * Web事件回调接口
 * 用于处理Web页面加载相关事件的回调
 */
public interface WebEventCallback {
    /**
     * 页面加载事件
     *
     * @param url 页面URL
     * @param isStart 是否为开始加载
     */
    void onPageEvent(String url, boolean isStart);

    /**
     * 页面加载完成
     *
     * @param url 页面URL
     */
    void onUrlLoaded(String url);
    
    /**
     * 页面标题变化
     *
     * @param title 新标题
     */
    void onTitleChanged(String title);
    
    /**
     * Web事件回调
     *
     * @param canGoBack 是否可以返回
     * @param canGoForward 是否可以前进
     * @param webViewHeight WebView高度
     * @param webViewWidth WebView宽度
     * @param navBarHeight 导航栏高度
     */
    void onWebEvent(int canGoBack, int canGoForward, int webViewHeight, int webViewWidth, int navBarHeight);

}

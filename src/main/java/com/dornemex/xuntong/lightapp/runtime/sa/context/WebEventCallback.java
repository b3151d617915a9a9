package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * Web事件回调接口
 * 用于处理Web页面加载相关事件的回调
 */
public interface WebEventCallback {
    /**
     * 页面开始加载
     *
     * @param url 页面URL
     */
    void onPageStarted(String url);

    /**
     * 页面加载完成
     *
     * @param url 页面URL
     */
    void onPageFinished(String url);

    /**
     * 访问历史更新
     *
     * @param url 页面URL
     * @param isReload 是否为重新加载
     */
    void onUrlLoaded(String url, boolean isReload);

    /**
     * 页面滚动
     *
     * @param scrollY WebView的纵向滚动位置
     * @param l 当前横向位置
     * @param t 当前纵向位置
     * @param oldl 原横向位置
     * @param oldt 原纵向位置
     */
    void onScrollChanged(int scrollY, int l, int t, int oldl, int oldt);

}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 可刷新的接口
 * 支持刷新操作
 */
public interface Refreshable {
    /**
     * 刷新内容
     */
    void refreshContent();
}

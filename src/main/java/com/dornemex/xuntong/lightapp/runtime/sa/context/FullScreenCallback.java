package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 全屏模式回调接口
 * 用于处理全屏模式的切换
 */
public interface FullScreenCallback {
    /**
     * 设置全屏模式
     *
     * @param isFullScreen 是否全屏
     */
    void setFullScreen(boolean isFullScreen);
}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

/**
 * 错误处理回调接口
 * 用于处理各种错误情况
 */
public interface ErrorCallback {
    /**
     * 处理错误
     *
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}

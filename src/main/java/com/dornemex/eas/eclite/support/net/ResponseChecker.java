package com.dornemex.eas.eclite.support.net;

import android.app.Activity;

/**
 * 进行请求控制的接口
 */
public interface ResponseChecker {
    /**
     * 请求开始前的检查
     *
     * @param activity 处理请求的 {@link Activity}
     * @param request  请求消息
     * @param response 信息反馈
     * @return 返回true，允许请求发送；返回false，拒绝请求发送
     */
    boolean allowStart(Activity activity, BaseRequest request, BaseResponse response);

    /**
     * 请求结束后的检查
     *
     * @param activity 处理请求的 {@link Activity}
     * @param request  请求消息
     * @param response 信息反馈
     * @return 返回true，允许处理请求的返回；返回false，拒绝处理请求的返回
     */
    boolean allowFinish(Activity activity, BaseRequest request, BaseResponse response);

    /**
     * Default checker that lets every request start and every response be handled, regardless of
     * activity or content.
     */
    ResponseChecker NO_OP = new ResponseChecker() {
        @Override
        public boolean allowStart(Activity activity, BaseRequest request, BaseResponse response) {
            return true;
        }

        @Override
        public boolean allowFinish(Activity activity, BaseRequest request, BaseResponse response) {
            return true;
        }
    };
}

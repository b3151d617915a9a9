package com.dornemex.eas.eclite.support.net;

import com.galvonex.networksdk.request.ApiRequest;

/**
 * 网络请求反馈
 *
 * @param <Response> 返回的数据结构
 */
public abstract class NetCallback<Response> {

    /**
     * 网络请求的逻辑及结果处理在这里进行
     *
     * @return true 表示处理成功, false 表示处理需要中断后续操作
     */
    public abstract boolean handle(ApiRequest request, Response result, NetTask task);

    /**
     * Called only when handle throws; by default it does nothing.
     */
    public void onError(Exception e) {
    }
}

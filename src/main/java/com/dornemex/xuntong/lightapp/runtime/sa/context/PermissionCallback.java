package com.dornemex.xuntong.lightapp.runtime.sa.context;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

/**
 * 权限回调接口
 * 用于处理权限请求的回调结果
 */
public interface PermissionCallback {
    /**
     * 处理权限请求结果
     *
     * @param success 权限是否成功获取
     * @param jsResponse JS响应对象
     */
    void handlePermission(boolean success, JsResponse jsResponse);
}

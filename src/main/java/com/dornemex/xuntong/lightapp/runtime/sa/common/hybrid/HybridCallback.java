package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;

/**
 * 轻应用获取后的回调，可能会有多次
 */
public interface HybridCallback {
    /**
     * 获取文件异常时调用
     */
    void onSetupError(int code, String errMessage, AppItem appItem);


    /**
     * 文件正常获取后调用
     */
    void onAvailable(AppItem dataItem);


    /**
     * 从服务端获取到包地址后调用
     */
    void onSetupFromNet(String cdnFileUrl, AppPackageInfo info);


    /**
     * 当前状态信息
     */
    void onInfo(String info);

}

package com.dornemex.xuntong.lightapp.runtime.sa.context;

import android.net.Uri;

/**
 * 文件选择回调接口
 * 用于处理文件选择结果
 */
public interface FileChooserCallback {
    /**
     * 接收文件选择结果
     *
     * @param result 结果Uri
     * @param values 结果Uri数组
     */
    void onReceiveValue(Uri result, Uri[] values);
    
    /**
     * 是否有值回调
     *
     * @return true表示有值回调
     */
    boolean hasValueCallback();
}

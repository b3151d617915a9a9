package com.dornemex.xuntong.lightapp.runtime.sa.context;

import android.content.Intent;

/**
 * Activity结果监听器接口
 * 用于处理Activity的startActivityForResult回调
 */
public interface ActivityResultListener {
    /**
     * 处理Activity startActivityForResult的回调结果
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

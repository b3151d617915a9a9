package com.galvonex.camera.capture;

/**
 * <p>
 * 闪光灯模式
 */
public enum FlashMode {
    /**
     * 打开闪光灯
     */
    on,

    /**
     * 关闭闪光灯
     */
    off,

    /**
     * 自动闪光灯
     */
    auto,

    /**
     * 手电筒
     */
    torch
}

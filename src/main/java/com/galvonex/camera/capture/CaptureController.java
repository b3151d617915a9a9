package com.galvonex.camera.capture;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * 录像控制器接口
 */
public interface CaptureController {

    /**
     * Returns null while no preview size is known.
     */
    Point getControllerPreviewSize();

    String getControllerOutputPath();

    boolean isFrontCamera();

    void destroy();

    /**
     * 切换镜头
     */
    void switchCamera();

    boolean isRecording();

    /**
     * Stops the current recording; how the file is handled is up to the implementation.
     */
    void stopRecord();

    void setOutputPath(String mOutputPath);

    void toggleRecording();

    void pause();

    void resume();

    /**
     * 获取视频宽高
     */
    Camera.Size getVideoSize();

    /**
     * 设置flash模式
     *
     * @param on 要设置的闪光灯模式
     * @return flash模式
     */
    FlashMode switchFlashMode(FlashMode on);

    /**
     * 获取当前的闪光灯模式
     *
     * @return 当前的闪光灯模式
     */
    FlashMode getFlashMode();

    /**
     * 判断当前摄像头是否支持闪光灯
     *
     * @return true 支持，false 不支持
     */
    boolean isFlashSupported();
}

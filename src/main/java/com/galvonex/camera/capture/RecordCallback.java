package com.galvonex.camera.capture;

import android.graphics.Bitmap;
import android.view.SurfaceView;

/**
 * 录像回调接口
 *
 */
public interface RecordCallback {

    /**
     * 视频录制开始
     */
    void onRecordStarted();

    /**
     * 视频录制中
     *
     * @param millisUntilFinished 视频已录制时长毫秒值
     */
    void onProgress(long millisUntilFinished);

    /**
     * 拍照完成
     *
     * @param success TRUE：拍摄成功，FALSE：拍摄失败
     * @param bitmap  照片bitmap
     */
    void onPhotoSaved(boolean success, Bitmap bitmap, int cameraId);

    /**
     * 视频录制完成
     *
     * @param path     生成的视频路径
     * @param duration 视频时长
     */
    void onVideoSaved(String path, long duration);

    /**
     * 成功切换了摄像头
     */
    void onCameraSwitched();

    /**
     * 视频录制终止
     */
    void onRecordStopped();

    /**
     * Reports whether recording is currently allowed.
     */
    void onRecordEnabledChanged(boolean enable);


    /**
     * 触屏聚焦回调
     */
    void onFocusPoint(float touchX, float touchY);

    /**
     * 获取SurfaceView
     *
     * @return SurfaceView
     */
    SurfaceView getSurfaceView();

    /**
     * lock
     *
     * @param isLock 是否锁定
     */
    void onLockChanged(boolean isLock);


    /**
     * 重力方向回调
     */
    void onOrientationChanged(int currentOrientation);

    /**
     * Called when the camera fails to open or operate.
     */
    void onCameraError();

}

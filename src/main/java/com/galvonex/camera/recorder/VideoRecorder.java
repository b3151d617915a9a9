/*
 * Drives video capture for a host activity by wrapping a VideoRecordController and passing camera
 * events, recording progress and save results to a RecordCallback. Construction connects the
 * engine to the listener's SurfaceView and sends touches through a gesture detector, where single
 * taps focus and double taps toggle zoom. toggleRecording starts a recording and schedules
 * RecordTicker on the Handler, which reports progress and calls stopRecord once its count reaches
 * 30 seconds. stopRecord and pause both cancel the ticker before stopping the engine; stopRecord
 * saves the file and pause discards it. recordedMillis and zoomed are shared state changed by the
 * ticker and by gesture callbacks.
 */
package com.galvonex.camera.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.galvonex.camera.capture.CaptureController;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.camera.capture.RecordCallback;
import com.galvonex.camera.capture.VideoRecordController;
import com.galvonex.camera.device.CameraManager;
import com.galvonex.camera.util.ImageSaver;
import com.galvonex.utils.Logger;

import java.io.File;

public class VideoRecorder implements CaptureController,
        CameraManager.CameraStateListener {
    private static final String TAG = VideoRecorder.class.getSimpleName();

    private Activity mActivity;
    private VideoRecordController cameraEngine;
    /**
     * Bound to the looper of the thread that constructs this recorder, so RecordTicker runs on
     * that thread; the no-argument Handler constructor throws on a thread without a looper.
     */
    private Handler handler = new Handler();
    private RecordTicker recordTicker = new RecordTicker();
    private RecordCallback listener;
    private String videoPath;
    /**
     * Flips on every double tap to choose between zoom 20 and zoom 0.
     */
    private boolean zoomed = false;
    /**
     * Recording time as counted by RecordTicker, reset to 0 at each start; it grows by 20 per
     * tick, not by measured clock time.
     */
    private long recordedMillis = 0L;
    private GestureDetector mDetector;

    public VideoRecorder(Activity host, String videoPath, RecordCallback listener) {
        this.mActivity = host;
        this.videoPath = videoPath;
        this.listener = listener;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        cameraEngine = new VideoRecordController(mActivity, this);
        cameraEngine.setRecordMode(1);
        File file = new File(FileUtils2.getLocalFileDir(), DensityUtils.createVideoFileName());
        // This first output path is replaced by videoPath in toggleRecording before each recording
        // starts.
        cameraEngine.setOutputPath(file.getPath());
        mDetector = new GestureDetector(mActivity, new TouchGestureListener());
        // Without a listener or a SurfaceView, the engine gets no surface and no touch gestures
        // are attached.
        if (listener != null) {
            SurfaceView surfaceView = listener.getSurfaceView();
            if (surfaceView != null) {
                cameraEngine.setSurfaceView(surfaceView);
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mDetector.onTouchEvent(motionEvent);
                        // Returning true consumes every touch, so the detector receives the full
                        // event sequence that double-tap detection needs.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public FlashMode switchFlashMode(FlashMode newFlashMode) {
        return cameraEngine.getCameraManager().setFlashMode(newFlashMode);
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isFlashSupported() {
        return cameraEngine.getCameraManager().hasFlash();
    }

    @Override
    public Camera.Size getVideoSize() {
        return cameraEngine.resetPreviewSize();
    }

    @Override
    public String getControllerOutputPath() {
        // Returns the path given at construction, or the cache path set by toggleRecording when
        // that was empty; stopRecord reads the engine's own path instead.
        return videoPath;
    }

    @Override
    public void setOutputPath(String outputPath) {

    }

    @Override
    public Point getControllerPreviewSize() {
        return cameraEngine.getPreviewSize();
    }

    @Override
    public void onPreviewStarted() {
        if (listener != null) {
            // Passes the device's camera count from Camera.getNumberOfCameras().
            listener.onOrientationChanged(Camera.getNumberOfCameras());
        }
    }

    @Override
    public void onPreviewReady() {
        // A null event focuses without reporting a focus point to the listener.
        onTouchFocus(null);
    }

    @Override
    public void toggleRecording() {
        // Works as a toggle: a running recording is stopped and saved instead of a new one being
        // started.
        if (cameraEngine.isRecording()) {
            stopRecord();
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = ImageSaver.getVideoCachePath();
        }
        cameraEngine.setOutputPath(videoPath);
        recordedMillis = 0L;
        try {
            // Removes any ticker still queued, so two tickers never advance recordedMillis at
            // once.
            handler.removeCallbacks(recordTicker);
            cameraEngine.toggleRecording();
            if (listener != null) {
                listener.onProgress(recordedMillis);
                listener.onRecordStarted();
            }
            // The first tick comes 500 ms after start; from then on RecordTicker reschedules
            // itself every 20 ms.
            handler.postDelayed(recordTicker, 500L);
        } catch (Exception e) {
            Logger.debug(TAG, "start startRecord failed:" + e.getMessage());
            if (listener != null) {
                listener.onRecordStopped();
            }
        }
    }

    @Override
    public boolean isFrontCamera() {
        return cameraEngine.isFrontCamera();
    }

    @Override
    public void switchCamera() {
        try {
            cameraEngine.switchCamera();
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
            if (listener != null) {
                listener.onCameraSwitched();
            }
        }
    }

    @Override
    public void pause() {
        // Does nothing when not recording; an active recording is discarded, not saved, and
        // reported as a camera error.
        if (cameraEngine.isRecording()) {
            handler.removeCallbacks(recordTicker);
            cameraEngine.stopAndDiscard();
            cameraEngine.getCameraManager().turnOffFlash();
            if (listener != null) {
                listener.onCameraError();
            }
        }
    }

    @Override
    public FlashMode getFlashMode() {
        return cameraEngine.getCameraManager().getFlashMode2();
    }

    @Override
    public void destroy() {
        cameraEngine.destroy();
    }

    @Override
    public boolean isRecording() {
        return cameraEngine.isRecording();
    }

    @Override
    public void stopRecord() {
        if (cameraEngine.isRecording()) {
            // Cancels the pending tick first, so no progress is reported after the save.
            handler.removeCallbacks(recordTicker);
            cameraEngine.stopAndSave();
            cameraEngine.getCameraManager().turnOffFlash();
            if (listener != null) {
                // The file length is read from the engine's output path after stopAndSave has run.
                listener.onVideoSaved(cameraEngine.getOutputPath(),
                        FileUtils2.getFileLength(cameraEngine.getOutputPath()));
            }
        }
    }

    /**
     * Reports the tap's raw screen coordinates before asking for autofocus; the focus result
     * arrives later through onLockChanged.
     */
    public void onTouchFocus(MotionEvent event) {
        if (listener != null && event != null) {
            listener.onFocusPoint(event.getRawX(), event.getRawY());
        }
        cameraEngine.getCameraManager().autoFocus(false, new CameraManager.AutoFocusListener() {
            @Override
            public void onAutoFocusResult(boolean isSuccess) {
                Logger.debug(TAG, "onManualFocus: " + isSuccess);
                if (listener != null) {
                    listener.onLockChanged(isSuccess);
                }
            }
        });
    }


    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            super.onDoubleTap(e);
            Logger.debug(TAG, "onDoubleTap: 双击事件");
            if (!zoomed) {
                cameraEngine.getCameraManager().setZoom(20);
                zoomed = true;
            } else {
                cameraEngine.getCameraManager().setZoom(0);
                zoomed = false;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTouchFocus(e);
            return true;
        }
    }

    class RecordTicker implements Runnable {

        @Override
        public void run() {
            // Each tick adds 20, so the 30-second limit is reached after 1500 ticks. Because the
            // value counts ticks, the first 500 ms wait adds only 20.
            recordedMillis += 20L;
            if (listener != null) {
                listener.onProgress(recordedMillis);
            }
            // recording stops by itself after 30 seconds
            if (recordedMillis >= 30 * 1000L) {
                // stopRecord does not repost the ticker, so this ends the chain.
                stopRecord();
            } else {
                handler.postDelayed(recordTicker, 20L);
            }
        }
    }
}

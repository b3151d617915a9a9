/*
 * Implements the capture controller by delegating to a VideoRecordController and its
 * CameraManager, and relays results to a RecordCallback view. The constructor builds the session
 * and attaches gesture handling to the view's surface, so taps and double taps on the preview
 * drive focus and zoom. resume fixes the output path and gives the session a listener that moves
 * photo and recording-state results onto the UI thread. Each time the preview becomes ready, a
 * focus pass runs.
 */
package com.galvonex.camera.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.galvonex.camera.capture.CaptureController;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.camera.capture.RecordCallback;
import com.galvonex.camera.capture.VideoRecordController;
import com.galvonex.camera.device.CameraManager;
import com.galvonex.camera.util.ImageSaver;
import com.galvonex.utils.Logger;

public class CameraPresenter implements CaptureController, CameraManager.CameraStateListener {

    private static final String TAG = CameraPresenter.class.getSimpleName();
    private Activity mActivity;
    private RecordCallback viewCallback;
    private String outputPath;
    private GestureDetector mDetector;

    /**
     * A no-arg Handler is bound to the looper of the thread that builds the presenter; RecordTimer
     * reposts itself through it.
     */
    private Handler handler = new Handler();

    private RecordTimer recordTask = new RecordTimer();
    private boolean zoomedIn = false;
    private long recordedMillis = 0;
    private String videoPath;
    private VideoRecordController session;


    /**
     * init runs here, so the callback must already supply its SurfaceView for touch gestures to be
     * attached.
     */
    public CameraPresenter(Activity mActivity, String outputPath, RecordCallback callback) {
        this.mActivity = mActivity;
        this.viewCallback = callback;
        this.outputPath = outputPath;
        init();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        session = new VideoRecordController(mActivity, this);
        session.setRecordMode(2);
        // 手势操作.
        mDetector = new GestureDetector(mActivity, new GestureHandler());
        // Without a callback or surface view, the session gets no surface and no touch listener is
        // set.
        if (viewCallback != null) {
            SurfaceView surfaceView = viewCallback.getSurfaceView();
            if (surfaceView != null) {
                session.setSurfaceView(surfaceView);
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        mDetector.onTouchEvent(motionEvent);
                        // Consuming every touch lets the detector see the whole gesture, including
                        // the up event that single taps need.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public FlashMode switchFlashMode(FlashMode mode) {
        return session.getCameraManager().setFlashMode(mode);
    }

    @Override
    public void resume() {
        // The cache-path fallback is also what getControllerOutputPath returns afterwards.
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = ImageSaver.getPhotoCachePath();
        }
        session.setOutputPath(outputPath);
        session.takePicture(new CameraManager.PictureResultListener() {
            @Override
            public void onPhotoTaken(final boolean success, final Bitmap bitmap, final int errCode) {
                if (viewCallback != null) {
                    // Results are posted with runOnUiThread before reaching the view, and dropped
                    // when there is no callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewCallback.onPhotoSaved(success, bitmap, errCode);
                        }
                    });
                }
            }

            @Override
            public void onVideoStateChanged(final boolean started) {
                if (viewCallback != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewCallback.onRecordEnabledChanged(started);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void pause() {
    }

    @Override
    public FlashMode getFlashMode() {
        return session.getCameraManager().getFlashMode2();
    }

    @Override
    public boolean isFlashSupported() {
        return session.getCameraManager().hasFlash();
    }

    @Override
    public void destroy() {
        session.destroy();
    }

    @Override
    public void setOutputPath(String path) {
        // Stores into videoPath, separate from the outputPath that resume and
        // getControllerOutputPath use.
        videoPath = path;
    }

    @Override
    public void toggleRecording() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isFrontCamera() {
        return session.isFrontCamera();
    }

    @Override
    public void switchCamera() {
        // Only a failed switch reaches the view: the message is logged and onCameraSwitched is
        // called. A successful switch reports nothing here.
        try {
            session.switchCamera();

        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
            if (viewCallback != null) {
                viewCallback.onCameraSwitched();
            }
        }
    }

    @Override
    public Camera.Size getVideoSize() {
        return session.resetPreviewSize();
    }

    @Override
    public String getControllerOutputPath() {
        return outputPath;
    }

    @Override
    public Point getControllerPreviewSize() {
        return session.getPreviewSize();
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            super.onDoubleTap(e);
            Logger.debug(TAG, "onDoubleTap: 双击事件");
            // The first double tap asks for zoom 20, which setZoom caps at the camera's maximum;
            // the next one resets it to 0.
            if (!zoomedIn) {
                session.getCameraManager().setZoom(20);
                zoomedIn = true;
            } else {
                session.getCameraManager().setZoom(0);
                zoomedIn = false;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            manualFocus(e);
            return true;
        }
    }

    /**
     * Every 20 ms it adds 20 to recordedMillis and reports the total, until 30000 ms (1500 ticks),
     * when it calls stopRecord instead of reposting.
     */
    class RecordTimer implements Runnable {
        @Override
        public void run() {
            recordedMillis += 20;
            if (null != viewCallback) {
                viewCallback.onProgress(recordedMillis);
            }

            if (recordedMillis >= 30000) {
                stopRecord();
            } else {
                handler.postDelayed(recordTask, 20);
            }
        }
    }

    @Override
    public void onPreviewStarted() {
        if (viewCallback != null) {
            // Passes the device's camera count, once per CameraManager because of its one-shot
            // flag.
            viewCallback.onOrientationChanged(Camera.getNumberOfCameras());
        }
    }

    @Override
    public void onPreviewReady() {
        // A null event skips the focus marker but still runs an auto-focus pass after each preview
        // start.
        manualFocus(null);
    }

    /**
     * Places the marker at the touch's raw screen coordinates, but sets no focus area, so the
     * camera focuses as a whole. Focus runs in photo mode, so a successful pass returns to
     * continuous-picture focus, and the view hears the result through onLockChanged.
     */
    public void manualFocus(MotionEvent event) {
        if (viewCallback != null && event != null) {
            viewCallback.onFocusPoint(event.getRawX(), event.getRawY());
        }

        session.getCameraManager().autoFocus(true, new CameraManager.AutoFocusListener() {

            @Override
            public void onAutoFocusResult(boolean result) {
                Logger.debug(TAG, "onManualFocus: " + result);
                if (viewCallback != null) {
                    viewCallback.onLockChanged(result);
                }
            }
        });
    }
}

/*
 * Runs a camera barcode scan for an Activity and reports results to a ScanListener. resume creates
 * a new CameraManager, then opens the camera at once if the surface exists, or registers for
 * surface callbacks. surfaceCreated only records the holder and calls onSurfaceReady; the camera
 * opens on a later openCamera call. openCamera opens the driver, positions the scan line, starts
 * decoding and starts the preview. Decoded results come back through onDecoded, which beeps and
 * forwards them. pause closes the camera and helpers, so resume must run again before the next
 * openCamera.
 */
package com.galvonex.qrcode.a;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.zxing.Result;
import com.galvonex.qrcode.QrCodeResult;

import java.io.IOException;

/**
 * One object serves as the surface callback, the decode callback and the control interface. This
 * ties the surface lifecycle, the decode thread and the caller together.
 */
public class CaptureManager implements SurfaceHolder.Callback, DecodeControl.Callback, CaptureControl {
    private static final String TAG = CaptureManager.class.getSimpleName();

    private Activity activity;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View scanLineView;

    private ScanListener scanListener;

    /**
     * True between surfaceCreated and surfaceDestroyed. resume uses it to choose between opening
     * the camera now and waiting for the surface.
     */
    private boolean hasSurface = false;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    /**
     * Created in positionScanLine only when a framing rectangle exists. Otherwise it stays null,
     * which the start and stop callbacks check for.
     */
    private ObjectAnimator scanLineAnimator;

    /**
     * Replaced on every openCamera call and null before the first one, which the restart, stop and
     * request methods guard against.
     */
    private DecodeController decodeController;

    /**
     * Assigned only in resume, so resume must run before openCamera, pause or setTorch.
     */
    private CameraManager cameraManager;

    /**
     * Set by both resume and surfaceCreated. openCamera throws if it is still null.
     */
    private SurfaceHolder surfaceHolder;

    public CaptureManager(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView,
                          View scanLineView, ScanListener scanListener) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.scanLineView = scanLineView;
        this.scanListener = scanListener;

        initManagers();
    }

    private void initManagers() {
        inactivityTimer = new InactivityTimer(activity);
        beepManager = new BeepManager(activity);
        ambientLightManager = new AmbientLightManager(activity);
    }

    @Override
    public void onDecoded(Result rawResult) {
        // The inactivity timer is reset before the result is built and reported.
        inactivityTimer.onActivity();

        // The barcode format is passed as the name of its enum constant.
        QrCodeResult result = new QrCodeResult(rawResult.getText(), rawResult.getBarcodeFormat().name(), rawResult.getTimestamp());

        beepManager.playBeepSoundAndVibrate();
        scanListener.onScanResult(result);
    }

    @Override
    public void restartDecoding() {
        if (decodeController != null) {
            decodeController.restartDecoding();
        }
    }

    @Override
    public void openCamera() {
        // A new controller is made before the checks below, so even an early return or throw
        // replaces the previous one.
        decodeController = new DecodeController(cameraManager, this);
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // If the camera is already open, the call returns before a second decode thread is
        // started.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Must run before startDecoding, because startDecoding calls onDecodeStarted(), which starts
            // scanLineAnimator only if it already exists.
            positionScanLine();
            decodeController.startDecoding();
            scanListener.onCameraOpened();
            cameraManager.startPreview();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.w(TAG, "Unexpected error initializing camera", e);
            scanListener.onCameraError();
        }
    }

    @Override
    public void stopDecoding() {
        if (decodeController != null) {
            decodeController.stopDecoding();
        }
    }

    @Override
    public void requestDecode() {
        if (decodeController != null) {
            decodeController.requestDecode();
        }
    }

    /**
     * Places the scan line over the camera's framing rectangle and prepares its animation.
     */
    protected void positionScanLine() {

        Rect frame = cameraManager.getFramingRect();

        // Invalid camera rectangle?
        if (frame == null) {
            scanLineView.setVisibility(View.GONE);
            return;
        } else {
            // Set the top margin on the scan line so that it oscillates within the
            // desired area (ie. the frame rectangle we got from camera manager)
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    scanLineView.getLayoutParams();

            // The travel distance is the frame height minus 12 pixels; for example, top 200 and
            // bottom 700 give 488.
            float translationY = frame.bottom - frame.top - 12;

            // Only the top margin changes, so the line starts at the frame's top edge and the
            // animation moves it downward.
            params.setMargins(params.leftMargin, frame.top, params.rightMargin, params.bottomMargin);
            scanLineView.setLayoutParams(params);

            scanLineAnimator = ObjectAnimator.ofFloat(scanLineView, "translationY", 0, translationY);
            scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Restarts from the top every 3000 ms until onDecodeStopped() calls end().
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanLineAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scanLineAnimator.setDuration(3000);
        }
    }

    @Override
    public Handler getHandler() {
        // Returns the decode thread as the Handler. This works only after openCamera has created
        // the controller.
        return decodeController.getDecodeThread();
    }

    @Override
    public void setTorch(boolean on) {
        cameraManager.setTorch(on);
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onDecodeStarted() {
        // Does nothing when no framing rectangle was available and so no animator exists.
        if (scanLineAnimator != null) {
            scanLineAnimator.start();
        }
    }

    @Override
    public void onDecodeStopped() {
        if (activity != null && !activity.isFinishing()
                && scanLineAnimator != null) {
            // end() stops the repeating animation and jumps the line to its final position. It is
            // skipped while the activity is finishing.
            scanLineAnimator.end();
        }
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void pause() {
        // Stops the helpers and closes the camera but not the decode thread, which needs a
        // separate stopDecoding call.
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();

        // Without a surface, the callback registered in resume is removed, so a surface created
        // while paused doesn't reach this object.
        if (!hasSurface && surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void resume() {
        // A new instance on every resume, handed to the viewfinder so both use the same camera
        // manager.
        cameraManager = new CameraManager(activity);
        viewfinderView.setCameraManager(cameraManager);

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        surfaceHolder = surfaceView.getHolder();

        // If the surface survived the pause, the camera opens now. Otherwise this object waits for
        // the surface callback.
        if (hasSurface) {
            openCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }


    // --------------------------- Surface Callback Methods ------------------------------

    /**
     * Callback method for changes to the surface. Ignored.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The guard makes onSurfaceReady fire once per surface lifetime, even if creation is
        // reported again.
        if (!hasSurface) {
            hasSurface = true;
            scanListener.onSurfaceReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared. The camera is closed by pause, not here.
        hasSurface = false;

    }
}

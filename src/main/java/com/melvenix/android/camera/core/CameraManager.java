package com.melvenix.android.camera.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melvenix.android.camera.CameraFacing;
import com.melvenix.android.camera.CameraHandle;
import com.melvenix.android.camera.CameraOpener;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera through CameraOpener, runs its preview on the card screen's surface, takes
 * the picture and zooms. One instance serves one open; release frees the camera.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private final Context context;
    private CameraHandle camera;
    private int displayOrientation;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera on first use and shows its preview on the holder's surface.
     */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        CameraHandle theCamera = camera;
        if (theCamera == null) {
            theCamera = CameraOpener.openCamera(-1);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.getCamera().setPreviewDisplay(holder);
    }

    /**
     * Turns the preview to the activity's display rotation and sets continuous or auto focus when
     * the camera has it.
     */
    public synchronized void configure(Activity activity) {
        if (camera == null) {
            return;
        }
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (camera.getFacing() == CameraFacing.FRONT) {
            displayOrientation = (360 - (camera.getOrientation() + degrees) % 360) % 360;
        } else {
            displayOrientation = (camera.getOrientation() - degrees + 360) % 360;
        }
        Camera theCamera = camera.getCamera();
        theCamera.setDisplayOrientation(displayOrientation);
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera rejected parameters", e);
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.getCamera().stopPreview();
            previewing = false;
        }
    }

    /** Frees the camera; isOpen is false afterwards. */
    public synchronized void release() {
        if (camera != null) {
            camera.getCamera().release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * True when the preview is shown turned by 90 or 270 degrees, so that the taken picture lies
     * across the screen and has to be turned upright.
     */
    public synchronized boolean isRotationNeeded() {
        return displayOrientation == 90 || displayOrientation == 270;
    }

    public synchronized void capture(Context context, Camera.PictureCallback callback) {
        if (camera != null && previewing) {
            camera.getCamera().takePicture(null, null, callback);
            previewing = false;
        }
    }

    /** One zoom step in (true) or out (false), within the camera's zoom range. */
    public synchronized void zoom(boolean zoomIn) {
        if (camera == null) {
            return;
        }
        Camera theCamera = camera.getCamera();
        Camera.Parameters parameters = theCamera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
        if (zoom < 0 || zoom > parameters.getMaxZoom()) {
            return;
        }
        parameters.setZoom(zoom);
        theCamera.setParameters(parameters);
    }
}

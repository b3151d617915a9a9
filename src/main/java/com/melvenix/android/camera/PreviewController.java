package com.melvenix.android.camera;

import android.content.Context;

import com.melvenix.android.camera.core.CameraManager;

/**
 * The card screen's counterpart of the scanner's AmbientLightManager: it keeps the camera while the
 * preview runs. The torch is driven from the light sensor only in the AUTO front-light mode, which
 * the app never sets, so attach and stop only keep and drop the camera.
 */
public final class PreviewController {

    private final Context context;
    private CameraManager cameraManager;

    public PreviewController(Context context) {
        this.context = context;
    }

    public void attachCamera(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void stop() {
        cameraManager = null;
    }
}

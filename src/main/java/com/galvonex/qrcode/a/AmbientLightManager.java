package com.galvonex.qrcode.a;

import android.content.Context;

/**
 * The zxing client's AmbientLightManager: it drives the torch from the light sensor only when the
 * front-light mode is AUTO. The app never sets that mode, so start and stop only keep the camera.
 */
public final class AmbientLightManager {

    private final Context context;
    private CameraManager cameraManager;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void stop() {
        cameraManager = null;
    }
}

/*
 * Works out camera rotation angles from a camera id and the activity's current display rotation.
 * getDisplayOrientation also records the front sensor's orientation, which getPictureRotation
 * reads, so it must run for the front camera first or that value stays 0.
 */
package com.galvonex.camera.device;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraOrientationHelper {

    private Activity mActivity;

    private int sensorOrientation;

    public int defaultRotation = 90;


    public CameraOrientationHelper(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Any id other than the front one returns 90 at once. Example: a front sensor at 270 with the
     * display at ROTATION_0 gives 270, mirrored to (360-270)%360 = 90.
     */
    public int getDisplayOrientation(int cameraId, boolean isCameraFacing) {
        int result = 90;

        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return 90;
        }
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = mActivity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            if (isCameraFacing)
                result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        sensorOrientation = info.orientation;


        return result;
    }

    /**
     * The back camera gets defaultRotation. For the front camera, 180 stays 180, 0 gives 270 minus
     * the sensor angle, and any other value, including the default 90, gives the sensor angle.
     */
    public int getPictureRotation(int cameraId) {

        int rotation = defaultRotation;
        if (rotation == 180) {
            rotation = 180;
        } else if (rotation == 0) {
            rotation = 270 - sensorOrientation;
        } else {
            rotation = sensorOrientation;
        }
        return cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT ? defaultRotation : rotation;
    }
}

/*
 * Opens a hardware camera and wraps it, with its facing and orientation, in a CameraHandle. A
 * non-negative id opens exactly that camera, or returns null when it is out of range. A negative
 * id picks the first back-facing camera and falls back to camera 0 when none faces back. Null is
 * also returned when the device has no cameras.
 */
package com.melvenix.android.camera;

import android.hardware.Camera;
import android.util.Log;

public final class CameraOpener {
  
  private static final String TAG = CameraOpener.class.getName();
    
  private CameraOpener() {
  }
  
  public static CameraHandle openCamera(int requestedId) {
    // Select a camera if no explicit camera requested
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }
    
    boolean explicitRequest = requestedId >= 0;
    
    int index;
    Camera.CameraInfo cameraInfo = null;
    if (explicitRequest) {
      if (requestedId < numCameras) {
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(requestedId, cameraInfo);
      }
      index = requestedId;
    } else {
      index = 0;
      while (index < numCameras) {
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        // The facing value is used as an index into CameraFacing, whose order is BACK then FRONT.
        if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
          break;
        }
        index++;
      }
    }
    
    Camera camera = null;
    if (index < numCameras) {
      Log.i(TAG, "Opening camera #" + index);
      camera = Camera.open(index);
    } else {
      if (explicitRequest) {
        Log.w(TAG, "Requested camera does not exist: " + requestedId);
        camera = null;
      } else {
        // Example: two front-facing cameras and requestedId -1 end the loop at index 2, so camera
        // 0 is opened and its info reloaded here.
        Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
        camera = Camera.open(0);
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
      }
    }
    
    return camera == null ?
        null :
        new CameraHandle(index,
                         camera,
                         CameraFacing.values()[cameraInfo.facing],
                         cameraInfo.orientation);
  }
}

/*
 * Immutable holder for an opened camera, with its index, Camera object, facing and orientation, as
 * built by CameraOpener.
 */
package com.melvenix.android.camera;

import android.hardware.Camera;

public final class CameraHandle {
  private final int index;
  private final Camera camera;
  private final CameraFacing facing;
  private final int orientation;
  
  public CameraHandle(int index, Camera camera, CameraFacing facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }
  
  public int getOrientation() {
    return orientation;
  }
  
  public Camera getCamera() {
    return camera;
  }
  
  public CameraFacing getFacing() {
    return facing;
  }
  
  @Override
  public String toString() {
    // Example: index 1, FRONT, orientation 270 gives "Camera #1 : FRONT,270".
    return "Camera #" + index + " : " + facing + ',' + orientation;
  }
}

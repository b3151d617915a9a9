package com.melvenix.android.camera;

/**
 * Enumerates the possible facing of {@link android.hardware.Camera}s.
 * These values must be kept in sync with the similar definitions in {@link android.hardware.Camera}.
 */
public enum CameraFacing {
  /**
   * Declaration order is load-bearing: openCamera indexes values() with CameraInfo.facing, so BACK
   * must stay 0 and FRONT 1.
   */
  BACK,
  FRONT;
}

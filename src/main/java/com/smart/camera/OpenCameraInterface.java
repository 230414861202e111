/*
 * Contract for any strategy that opens and returns a Camera.
 */
package com.smart.camera;

import android.hardware.Camera;

public interface OpenCameraInterface {
  Camera open();
}

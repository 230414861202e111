/*
 * Opens the device's default camera through the OpenCameraInterface contract.
 */
package com.smart.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  public Camera open() {
    return Camera.open();
  }

}

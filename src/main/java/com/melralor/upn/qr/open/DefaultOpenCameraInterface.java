/*
 * Opens the first back-facing camera with the legacy Camera API; Camera.open returns null when the
 * device has none.
 */
package com.melralor.upn.qr.open;

import android.hardware.Camera;

/** Default implementation of OpenCameraInterface */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }
}

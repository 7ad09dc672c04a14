/*
 * A single method that hands back an opened legacy Camera, so the way the camera is opened can be
 * swapped.
 */
package com.melralor.upn.qr.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
  Camera open();
}

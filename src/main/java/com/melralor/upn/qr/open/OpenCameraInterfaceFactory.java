package com.melralor.upn.qr.open;

/**
 * Gives the OpenCameraInterface used by the QR reader (the default one, which opens the first
 * back-facing camera).
 */
public final class OpenCameraInterfaceFactory {

  private OpenCameraInterfaceFactory() {
  }

  public static OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }
}

package com.melralor.upn.qr;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.melralor.upn.qr.open.OpenCameraInterface;
import com.melralor.upn.qr.open.OpenCameraInterfaceFactory;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera for the QR reader, shows its preview on a surface and hands the preview frames
 * to a callback. startPreview and stopPreview do nothing while the camera is not open, so they can
 * be called at any time of the screen's life.
 */
public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private final Context context;
    private final OpenCameraInterface openCameraInterface;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
        this.openCameraInterface = OpenCameraInterfaceFactory.build();
    }

    /**
     * Opens the camera (if not open yet) and draws its preview on the holder's surface.
     *
     * @throws IOException when there is no camera or the surface cannot be used
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = openCameraInterface.open();
            if (theCamera == null) {
                throw new IOException("No camera to open");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);

        Camera.Parameters parameters = theCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera rejected the focus mode", e);
        }
        theCamera.setDisplayOrientation(getDisplayOrientation());
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * The callback that gets every preview frame while the preview runs.
     */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null && previewing) {
            camera.setPreviewCallback(callback);
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Size of the preview frames, or null while the camera is closed.
     */
    public synchronized Camera.Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        return camera.getParameters().getPreviewSize();
    }

    /**
     * Degrees the preview is turned to show upright on the screen (back camera).
     */
    public int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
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
        int cameraOrientation = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
        } catch (RuntimeException e) {
            Log.w(TAG, "No camera info, assuming 90 degrees");
        }
        return (cameraOrientation - degrees + 360) % 360;
    }
}

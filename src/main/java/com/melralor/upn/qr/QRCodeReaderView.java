/*
 * A SurfaceView that drives the camera through CameraManager and decodes its preview frames with
 * ZXing's QRCodeReader. The surface callbacks manage the camera: surfaceCreated opens it,
 * surfaceChanged restarts the preview with this view as frame callback, and surfaceDestroyed stops
 * and releases it. Each frame taken in onPreviewFrame goes to a DecodeFrameTask. The mDecoding
 * flag allows only one task at a time, and any frame that arrives while one runs is dropped. On
 * the UI thread the task reports the text with its corners mapped to view coordinates, or that the
 * frame held no code.
 */
package com.melralor.upn.qr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melralor.upn.qr.common.executor.AsyncTaskExecInterface;
import com.melralor.upn.qr.common.executor.DefaultAsyncTaskExecInterface;

/**
 * Camera preview that looks for a QR code in every frame and reports the text it reads.
 * Frames are decoded one at a time off the UI thread; the listener is called on the UI thread.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = QRCodeReaderView.class.getSimpleName();

    /**
     * Results of the reader.
     */
    public interface OnQRCodeReadListener {

        /**
         * A QR code was read; points are its corners in view coordinates.
         */
        void onQRCodeRead(String text, PointF[] points);

        /**
         * The device has no camera, or it could not be opened.
         */
        void cameraNotFound();

        /**
         * A frame was decoded and held no QR code.
         */
        void QRCodeNotFoundOnCamImage();
    }

    private OnQRCodeReadListener mOnQRCodeReadListener;
    private CameraManager mCameraManager;
    private QRCodeReader mQRCodeReader;
    private final AsyncTaskExecInterface mTaskExec = new DefaultAsyncTaskExecInterface();
    /**
     * True from the moment a frame is handed to a DecodeFrameTask until that task's onPostExecute
     * runs; it is what limits decoding to one frame at a time.
     */
    private boolean mDecoding = false;

    public QRCodeReaderView(Context context) {
        super(context);
        init();
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout editor has no camera, so nothing is set up there and mCameraManager stays
        // null.
        if (isInEditMode()) {
            return;
        }
        mCameraManager = new CameraManager(getContext());
        mQRCodeReader = new QRCodeReader();
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mOnQRCodeReadListener = listener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    private boolean hasCamera() {
        PackageManager packageManager = getContext().getPackageManager();
        // Either feature counts, so a device with only a front camera still tries to open one.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasCamera()) {
            if (mOnQRCodeReadListener != null) {
                mOnQRCodeReadListener.cameraNotFound();
            }
            return;
        }
        try {
            mCameraManager.openDriver(holder);
        } catch (Exception e) {
            Log.w(TAG, "Cannot open the camera", e);
            // Releases a camera that was opened before setPreviewDisplay or a later step threw, so
            // it is not left held.
            mCameraManager.closeDriver();
            if (mOnQRCodeReadListener != null) {
                mOnQRCodeReadListener.cameraNotFound();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skips the restart when the surface is gone or opening failed in surfaceCreated, since
        // there is no preview to restart.
        if (holder.getSurface() == null || !mCameraManager.isOpen()) {
            return;
        }
        // The preview is restarted so it takes the new surface size.
        mCameraManager.stopPreview();
        // Stored before startPreview, which installs the stored callback as it starts.
        mCameraManager.setPreviewCallback(this);
        mCameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared and the preview stopped before the release, so no frame arrives
        // for a released camera.
        mCameraManager.setPreviewCallback(null);
        mCameraManager.stopPreview();
        mCameraManager.closeDriver();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving with no listener, during a decode, or without data are dropped rather
        // than queued.
        if (mOnQRCodeReadListener == null || mDecoding || data == null) {
            return;
        }
        Camera.Size size = mCameraManager.getPreviewSize();
        // Null once the camera has been closed; a late frame is then ignored.
        if (size == null) {
            return;
        }
        mDecoding = true;
        // The size is fixed into the task now, so the decode uses the dimensions this frame was
        // taken with.
        mTaskExec.execute(new DecodeFrameTask(size.width, size.height), data);
    }

    /**
     * Turns points of the preview frame (camera orientation) into points of this view.
     */
    private PointF[] transformToViewCoordinates(ResultPoint[] resultPoints, int frameWidth, int frameHeight) {
        if (resultPoints == null) {
            return new PointF[0];
        }
        // Example: orientation 90, a 640x480 frame and a 480x640 view give scaleX 480/480=1 and
        // scaleY 640/640=1, so frame point (100,50) becomes view point ((480-50)*1, 100*1) =
        // (430,100).
        int orientation = mCameraManager.getDisplayOrientation();
        boolean turned = orientation == 90 || orientation == 270;
        // With a 90 or 270 degree turn the frame's height runs along the view's width, so the two
        // axes swap before scaling.
        float scaleX = (float) getWidth() / (turned ? frameHeight : frameWidth);
        float scaleY = (float) getHeight() / (turned ? frameWidth : frameHeight);
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            float x = resultPoints[i].getX();
            float y = resultPoints[i].getY();
            switch (orientation) {
                case 90:
                    points[i] = new PointF((frameHeight - y) * scaleX, x * scaleY);
                    break;
                case 180:
                    points[i] = new PointF((frameWidth - x) * scaleX, (frameHeight - y) * scaleY);
                    break;
                case 270:
                    points[i] = new PointF(y * scaleX, (frameWidth - x) * scaleY);
                    break;
                default:
                    points[i] = new PointF(x * scaleX, y * scaleY);
                    break;
            }
        }
        return points;
    }

    /**
     * Decodes one preview frame (NV21: its first width*height bytes are the luminance).
     */
    private class DecodeFrameTask extends AsyncTask<byte[], Void, Result> {

        private final int width;
        private final int height;
        /**
         * Set only for NotFoundException, so an unreadable code or a failed decode reports nothing
         * instead of "not found".
         */
        private boolean notFound = false;

        DecodeFrameTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            try {
                // The crop covers the whole frame from (0,0) and the image is not mirrored.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                return mQRCodeReader.decode(bitmap);
            } catch (NotFoundException e) {
                notFound = true;
            } catch (ChecksumException | FormatException e) {
                Log.d(TAG, "Unreadable QR code", e);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot decode the frame", e);
            } finally {
                // The reader is shared by every task, so it is reset after each attempt, whatever
                // the outcome.
                mQRCodeReader.reset();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            // Cleared before the listener checks, so the next frame can be decoded even when no
            // listener is set.
            mDecoding = false;
            if (mOnQRCodeReadListener == null) {
                return;
            }
            // A null result without notFound, from a checksum, format or runtime error, calls
            // neither listener method.
            if (result != null) {
                mOnQRCodeReadListener.onQRCodeRead(result.getText(),
                        transformToViewCoordinates(result.getResultPoints(), width, height));
            } else if (notFound) {
                mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
            }
        }
    }
}

package com.zenribex.nas.scaner;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the QR scan screen: opens it on a preview surface, chooses a preview size
 * close to the screen's, and hands single preview frames to the decoder.
 */
public final class CameraManager {

    /**
     * Size of the scan box in preview pixels of the upright (portrait) frame, set by the scan
     * screen. 0 means the whole frame.
     */
    public static int FRAME_WIDTH = 0;
    public static int FRAME_HEIGHT = 0;

    private static volatile CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera on the surface if it is not open yet.
     *
     * @throws IOException when there is no camera or the surface cannot take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No back camera");
        }
        try {
            opened.setPreviewDisplay(holder);
        } catch (IOException e) {
            opened.release();
            throw e;
        }
        Camera.Parameters parameters = opened.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        opened.setParameters(parameters);
        // The scan screen is portrait, the sensor landscape.
        opened.setDisplayOrientation(90);
        camera = opened;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Preview size in sensor orientation: x is the long side.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with the frame's width and height
     * as arg1 and arg2 and the YUV data as obj.
     */
    synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            final Point resolution = cameraResolution;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null && data != null) {
                        handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * The supported preview size nearest to the screen turned landscape.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }
}

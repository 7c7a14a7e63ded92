package com.zenribex.nas.scaner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenribex.nas.ui.fragment.BindQRCodeTwoFragment;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan loop of BindQRCodeTwoFragment on the main thread: starts the camera preview, has
 * each preview frame decoded on a decode thread, asks for the next frame after a miss, and hands a
 * decoded QR code to the fragment's handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_RESTART = 4;
    private static final int MSG_QUIT = 5;

    /**
     * Pause before scanning again when the fragment stayed on screen after a result, so one code
     * in front of the camera is not reported many times a second.
     */
    private static final long RESTART_DELAY_MS = 2000;

    private final BindQRCodeTwoFragment fragment;
    private final DecodeThread decodeThread;
    private boolean running;

    public CaptureActivityHandler(BindQRCodeTwoFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        decodeThread = new DecodeThread();
        decodeThread.start();
        running = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DECODE_SUCCEEDED:
                if (running) {
                    fragment.handleDecode((Result) message.obj);
                    if (running && fragment.getHandler() == this) {
                        sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY_MS);
                    }
                }
                break;
            case MSG_DECODE_FAILED:
            case MSG_RESTART:
                if (running) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, and drops results still on their way.
     */
    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), MSG_QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_RESTART);
    }

    /**
     * Decodes preview frames with its own looper.
     */
    private final class DecodeThread extends Thread {
        private Handler handler;
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeThread() {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
            reader.setHints(hints);
        }

        synchronized Handler getHandler() {
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == MSG_DECODE) {
                            decode((byte[]) message.obj, message.arg1, message.arg2);
                        } else if (message.what == MSG_QUIT) {
                            Looper.myLooper().quit();
                        }
                    }
                };
                notifyAll();
            }
            Looper.loop();
        }

        /**
         * Turns the landscape frame upright, cuts the scan box out of its middle and looks for a
         * QR code in it.
         */
        private void decode(byte[] data, int width, int height) {
            // Only the luminance plane (the first width * height bytes) is read.
            byte[] upright = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    upright[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int uprightWidth = height;
            int uprightHeight = width;
            int boxWidth = CameraManager.FRAME_WIDTH > 0 ? Math.min(CameraManager.FRAME_WIDTH, uprightWidth) : uprightWidth;
            int boxHeight = CameraManager.FRAME_HEIGHT > 0 ? Math.min(CameraManager.FRAME_HEIGHT, uprightHeight) : uprightHeight;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight,
                    (uprightWidth - boxWidth) / 2, (uprightHeight - boxHeight) / 2, boxWidth, boxHeight, false);
            Result result = null;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // No code in this frame.
            } finally {
                reader.reset();
            }
            Handler target = result != null ? fragment.getHandler() : null;
            if (target != null) {
                Message.obtain(target, MSG_DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, MSG_DECODE_FAILED).sendToTarget();
            }
        }
    }
}

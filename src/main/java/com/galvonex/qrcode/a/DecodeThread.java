package com.galvonex.qrcode.a;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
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

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * The decode loop (the zxing client's DecodeThread with its capture handler): on the main thread
 * it asks the camera for one preview frame at a time, decodes the frame on a worker thread, and
 * reports a result to the callback, after which it waits for resume(). Message 9 asks for a frame.
 */
public final class DecodeThread extends Handler {

    public static final int MSG_REQUEST_DECODE = 9;

    private final DecodeControl.Callback callback;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread worker;
    private Handler workerHandler;
    private volatile boolean running;

    public DecodeThread(DecodeControl.Callback callback, Collection<BarcodeFormat> decodeFormats,
                        Map<DecodeHintType, Object> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    public synchronized void start() {
        if (worker == null) {
            worker = new HandlerThread("decode");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        running = true;
        sendEmptyMessage(MSG_REQUEST_DECODE);
    }

    /** Decoding goes on after a result was delivered. */
    public void resume() {
        running = true;
        sendEmptyMessage(MSG_REQUEST_DECODE);
    }

    /** Stops the loop and the worker thread. */
    public synchronized void quitSynchronously() {
        running = false;
        removeMessages(MSG_REQUEST_DECODE);
        if (worker != null) {
            worker.quit();
            try {
                worker.join(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
            workerHandler = null;
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == MSG_REQUEST_DECODE && running) {
            cameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    final Point size = cameraManager.getPreviewSize();
                    Handler handler = workerHandler;
                    if (data == null || size == null || handler == null) {
                        sendEmptyMessageDelayed(MSG_REQUEST_DECODE, 200L);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            decode(data, size.x, size.y);
                        }
                    });
                }
            });
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        final Result result = rawResult;
        if (result != null) {
            running = false;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDecoded(result);
                }
            });
        } else if (running) {
            sendEmptyMessage(MSG_REQUEST_DECODE);
        }
    }
}

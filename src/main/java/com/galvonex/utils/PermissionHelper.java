package com.galvonex.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Record-permission check that works where the system grants the permission but the ROM blocks
 * the microphone: it opens the microphone and reads once.
 */
public final class PermissionHelper {

    private static final int SAMPLE_RATE = 8000;

    public interface PermissionResultListener {
        void onRecordFinished(boolean success);
    }

    private PermissionHelper() {
    }

    /** Tries the microphone off the main thread and answers on the main thread. */
    public static void checkRecordPermission(final PermissionResultListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = canRecord();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordFinished(ok);
                        }
                    }
                });
            }
        }, "record-permission-check").start();
    }

    /** Tries the microphone on the calling thread. */
    public static boolean hasPermission(Context context) {
        return canRecord();
    }

    private static boolean canRecord() {
        AudioRecord record = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                return false;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            short[] buffer = new short[bufferSize / 2];
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
            }
        }
    }
}

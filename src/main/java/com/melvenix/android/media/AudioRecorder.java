package com.melvenix.android.media;

/**
 * Callbacks of the light-app voice recorder for the stop-record bridge operation.
 */
public class AudioRecorder {

    public enum RecordError {
        PERMISSION_ERROR, RECORD_ERROR, OTHER_ERROR
    }

    public interface RecordCallback {
        /**
         * The recording was stopped: local path, length in seconds, format, size in bytes, whether
         * it was too short to keep (under a second), and a status (0).
         */
        void onRecordSuccess(String res, long duration, String format, long size, boolean isShortAudio, int status);

        /** isWatch: reported to a watcher only; the operation does not answer the page. */
        void onRecordError(RecordError code, String msg, boolean isWatch);
    }
}

package com.melvenix.android.audio;

/**
 * Callbacks of the light-app voice recorder (audio.recorder.RecorderImpl) for the start-record
 * bridge operation.
 */
public class RecordManager {

    public enum RecordErrorType {
        PERMISSION_ERROR, OTHER_ERROR, RECORD_ERROR
    }

    public interface RecordListener {
        /** needDispatch: the operation should answer the page with the error. */
        void onRecordError(RecordErrorType type, String errorMsg, boolean needDispatch);

        /**
         * A recording ended: its local path, length in seconds, format, size in bytes, whether it
         * ended because the allowed duration ran out, and that duration in minutes.
         */
        void onRecordFinished(String localId, long len, String format, long size, boolean overtime, int durationMinutes);
    }
}

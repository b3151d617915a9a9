/*
 * Receives transcribed text and the finished recording's file name, real-time flag and elapsed
 * time.
 */
package com.galvonex.audio;

public interface RecordResultListener {
    void onTextReceived(String text);
    void onRecordFinished(String fileName, boolean isRealTime, long totalTime);
}

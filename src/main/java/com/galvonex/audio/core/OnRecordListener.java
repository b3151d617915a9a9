package com.galvonex.audio.core;

/**
 * End of a recording: whether it worked, and the folder and name of the recorded file.
 */
public interface OnRecordListener {
    void onRecordResult(boolean isSuccess, String filePath, String fileName);
}

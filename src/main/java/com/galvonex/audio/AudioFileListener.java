/*
 * Callback that receives an audio file's directory and file name.
 */
package com.galvonex.audio;

public interface AudioFileListener {
    void onFileReady(String fileDir, String fileName);
}

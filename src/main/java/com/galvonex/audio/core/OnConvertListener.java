package com.galvonex.audio.core;

/**
 * End of an audio conversion: whether it worked, and the folder and name of the file.
 */
public interface OnConvertListener {
    void onConvertResult(boolean isSuccess, String filePath, String fileName);
}

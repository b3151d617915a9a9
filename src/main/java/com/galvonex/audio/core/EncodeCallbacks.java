package com.galvonex.audio.core;

public class EncodeCallbacks {

    /**
     * Result 0 means the AMR file is written; any other value means it failed.
     */
    public interface EncodeListener {
        void onComplete(int result);
    }
}

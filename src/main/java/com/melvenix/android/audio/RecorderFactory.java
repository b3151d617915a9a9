package com.melvenix.android.audio;

import com.melvenix.android.audio.recorder.RecorderImpl;

/**
 * Hands out the one light-app voice recorder, shared by the start- and stop-record operations.
 */
public class RecorderFactory {

    private static RecorderImpl recorder;

    public static synchronized RecorderImpl getInstance() {
        if (recorder == null) {
            recorder = new RecorderImpl();
        }
        return recorder;
    }

    public static RecorderImpl getRecorder() {
        return getInstance();
    }
}

package com.melvenix.android.media.manager;

import com.melvenix.android.media.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop side of the light-app voice recorder: callbacks registered here hear the result when
 * the recording is stopped. The recorder itself is audio.recorder.RecorderImpl.
 */
public abstract class RecordManager {

    private final List<AudioRecorder.RecordCallback> callbacks = new ArrayList<AudioRecorder.RecordCallback>();

    public synchronized void register(AudioRecorder.RecordCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(AudioRecorder.RecordCallback callback) {
        callbacks.remove(callback);
    }

    protected synchronized List<AudioRecorder.RecordCallback> stopCallbacks() {
        return new ArrayList<AudioRecorder.RecordCallback>(callbacks);
    }

    /**
     * Stops the running recording and reports it; cancel drops the file instead. stopTime is when
     * the stop was asked for.
     */
    public abstract void stop(boolean cancel, long stopTime);
}

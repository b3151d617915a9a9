package com.melvenix.android.audio;

/**
 * Callbacks of the shared light-app audio player.
 */
public class AudioPlayCallbacks {

    public interface Listener {
        /** The file being played reached its end. */
        void onCompletion();
    }
}

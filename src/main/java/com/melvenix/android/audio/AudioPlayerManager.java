package com.melvenix.android.audio;

import com.melvenix.android.audio.player.AudioPlayer;

/**
 * Holds the one audio player the light-app bridge operations share, so that a pause issued by one
 * operation affects playback started by another.
 */
public class AudioPlayerManager {

    private static AudioPlayer instance;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }
}

package com.melvenix.android.audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.melvenix.android.audio.AudioPlayCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays local audio files for the light-app bridge. A file is named by its local path (the
 * "localId" the page passes). Playing a new file stops the previous one; pausing the file being
 * played and playing it again resumes it. Registered listeners hear when a file ends.
 */
public class AudioPlayer {

    private final List<AudioPlayCallbacks.Listener> listeners = new ArrayList<AudioPlayCallbacks.Listener>();
    private MediaPlayer mediaPlayer;
    private String currentId;
    private boolean paused;

    public synchronized void register(AudioPlayCallbacks.Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(AudioPlayCallbacks.Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts (or resumes) localId; false when the file cannot be played.
     */
    public synchronized boolean play(String localId) {
        if (localId == null) {
            return false;
        }
        if (mediaPlayer != null && paused && localId.equals(currentId)) {
            mediaPlayer.start();
            paused = false;
            return true;
        }
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(localId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlayCompleted(mp);
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            return false;
        }
        mediaPlayer = player;
        currentId = localId;
        paused = false;
        return true;
    }

    /**
     * Pauses localId if it is the file being played; other ids are ignored.
     */
    public synchronized void pause(String localId) {
        if (mediaPlayer != null && localId != null && localId.equals(currentId) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public synchronized void stop() {
        release();
    }

    private void onPlayCompleted(MediaPlayer mp) {
        List<AudioPlayCallbacks.Listener> copy;
        synchronized (this) {
            if (mp != mediaPlayer) {
                return;
            }
            release();
            copy = new ArrayList<AudioPlayCallbacks.Listener>(listeners);
        }
        for (AudioPlayCallbacks.Listener listener : copy) {
            listener.onCompletion();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentId = null;
        paused = false;
    }
}

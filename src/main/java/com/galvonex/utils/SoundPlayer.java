/*
 * A process-wide sound player built on one SoundPool that holds three short clips: a call ring, a
 * calypso tone and an assistant-start cue. getInstance creates the pool and loads the clips before
 * publishing the instance. The play methods then reuse the stored sound ids. The call ring loops
 * until setCallRinging(false) stops the stream id kept from the last start.
 */
package com.galvonex.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class SoundPlayer {
    private static volatile SoundPlayer instance;

    public static SoundPlayer getInstance() {
        // Double-checked locking on a volatile field. The player is fully loaded before it is
        // assigned, so other threads never see a half-built instance.
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    SoundPlayer player = new SoundPlayer();
                    player.loadSounds();
                    instance = player;
                }
            }
        }
        return instance;
    }

    private SoundPlayer() {
    }

    private SoundPool soundPool;
    private int assistantStartSoundId;
    private int callSoundId;
    private int callStreamId;
    private int calypsoSoundId;

    public void loadSounds() {
        if (soundPool == null) {
            // At most four streams can play at once, on the music stream.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            callSoundId = soundPool.load(MelvenixApplication.getContext(), R.raw.call, 1);
            calypsoSoundId = soundPool.load(MelvenixApplication.getContext(), R.raw.calypso, 1);
            assistantStartSoundId = soundPool.load(MelvenixApplication.getContext(), R.raw.assistant_start, 1);
        }
    }

    public void playCalypso() {
        if (soundPool != null) {
            soundPool.play(calypsoSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
        }
    }

    public void playAssistantStart() {
        soundPool.play(assistantStartSoundId, 0.8f, 0.8f, 0, 0, 1.0f);
    }

    public void setCallRinging(boolean enabled) {
        if (soundPool != null) {
            if (enabled) {
                // A loop value of -1 repeats until stopped. The returned stream id is kept so the
                // matching stop call can end this ring.
                callStreamId = soundPool.play(callSoundId, 0.8f, 0.8f, 0, -1, 1.0f);
            } else {
                soundPool.stop(callStreamId);
            }
        }
    }
}

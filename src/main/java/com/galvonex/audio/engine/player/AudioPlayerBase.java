/*
 * Declares the two setSource forms the engines override, one taking a File and Context for
 * MediaPlayerEngine and one taking a path for AudioTrackPlayer; both default bodies do nothing.
 */
package com.galvonex.audio.engine.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public abstract class AudioPlayerBase
{

    public void setSource(File file, int streamType
            , MediaPlayer.OnCompletionListener completionListener, MediaPlayerEngine.ErrorCallback callback, Context context)
    {

    }

    public void setSource(String filePath, int streamType
            , MediaPlayer.OnCompletionListener completionListener, AudioTrackPlayer.AudioTrackCallback callback)
    {

    }
}

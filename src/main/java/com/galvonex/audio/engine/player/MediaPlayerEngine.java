/*
 * Plays one file through an Android MediaPlayer that is prepared asynchronously and started from
 * onPrepared. setSource stores the file, stream type, listeners and context, and play stops
 * current playback, resets or recreates the player, switches to in-call earpiece mode for
 * STREAM_VOICE_CALL, passes the file descriptor and returns before sound starts. Failures reach
 * ErrorCallback as 401 when setDataSource fails, 402 when the player reports an error and 403 on
 * an illegal argument. Completion, stop, release and the 402 path set the audio mode back to
 * normal.
 */
package com.galvonex.audio.engine.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * MediaPlayer based engine; use it through {@link AudioPlayer}.<p>
 * Default stream is {@link AudioManager#STREAM_MUSIC};
 * {@link AudioManager#STREAM_VOICE_CALL} plays through the earpiece in call mode.
 */
public class MediaPlayerEngine extends AudioPlayerBase
{

    /**
     * Kept between plays so play can reset it; release sets it to null so the next play builds a
     * new one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set only in a play that has a context; otherwise it keeps the manager from an earlier play.
     */
    private AudioManager mAudioManager = null;
    private int streamType = AudioManager.STREAM_MUSIC;
    private File file = null;

    private ErrorCallback errorCallback = null;
    private MediaPlayer.OnCompletionListener completionListener = null;

    private Context mContext = null;

    /**
     * Only stores values; nothing takes effect until play, and a null file makes play log and
     * return.
     */
    @Override
    public void setSource(File filePath, int streamType,
            MediaPlayer.OnCompletionListener completionListener,
            ErrorCallback callback, Context context)
    {
        this.file = filePath;
        this.streamType = streamType;
        this.completionListener = completionListener;
        this.errorCallback = callback;
        this.mContext = context;
    }

    /**
     * A player in a bad state throws IllegalStateException, which is logged and counted as not
     * playing.
     */
    public boolean isPlaying()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                return true;
            }
        }
        catch (IllegalStateException e)
        {
            EuterpeLog.log("播放异常：判断是否播放中 error " + e.toString());
        }
        return false;
    }

    public void play()
    {
        EuterpeLog.log("开始播放语音(MediaPlayer)");
        // Ends any current playback and sets the mode to normal before the new file is checked.
        stop();

        if (file == null)
        {
            EuterpeLog.log("播放文件：error 没有可播放的文件。");
            return;
        }
        // File.length() is 0 for a missing file as well as an empty one, so both return here
        // without calling the error callback.
        if (file.length() <= 0)
        {
            EuterpeLog.log("播放文件：error 文件读取失败(1)。");
            return;
        }
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();

        }
        else
        {
            // 重新播放前重置
            try
            {
                mediaPlayer.reset();
            }
            catch (IllegalStateException e)
            {
                // The old player cannot be reset, create a new one
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
        }

        if (mContext != null)
        {
            // The audio manager is only set when a context is given; without one the earpiece
            // branch below is skipped.
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // Turns the speakerphone off and enters MODE_IN_CALL for earpiece output; the mode is set
        // back to normal by stop, release, completion and the 402 and 403 paths.
        if (streamType == AudioManager.STREAM_VOICE_CALL && mAudioManager != null)
        {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }

        FileInputStream fileInputStream = null;
        try
        {
            // The stream type must be set before preparing, so it comes ahead of setDataSource and
            // prepareAsync.
            mediaPlayer.setAudioStreamType(streamType);
            // The internal handler is installed, not the caller's listener, so it can release the
            // player and restore the mode after forwarding.
            mediaPlayer.setOnCompletionListener(completionHandler);

            try
            {
                fileInputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e1)
            {
                // Returns without an error callback; the finally block still runs.
                EuterpeLog.log("播放文件：error 文件读取失败(2)。");
                return;
            }

            boolean dataSourceState = true;

            // Pass the file descriptor with an explicit length
            try
            {
                mediaPlayer.setDataSource(fileInputStream.getFD(), 0, file.length());
            }
            catch (IOException e)
            {
                dataSourceState = false;
                EuterpeLog.log("播放文件：setDataSource error：" + e.toString());
            }
            // The 401 path returns without setting the audio mode back, so an earpiece switch made
            // above stays in place here.
            if (!dataSourceState)
            {
                if (errorCallback != null)
                {
                    errorCallback.onError2(401);
                }
                return;
            }
            else
            {

                // Reports 402 to the callback, restores the normal mode and returns false, so the
                // player then also calls its completion listener.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {

                        EuterpeLog.log("播放文件：error 播放失败回调：" + mp + " " + what + " " + extra);
                        if (errorCallback != null)
                        {
                            errorCallback.onError2(402);
                        }

                        if (mAudioManager != null)
                        {
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        }

                        return false;
                    }
                });
                // Starts playback only once asynchronous preparation finishes; the null check
                // covers a release that cleared the field in the meantime.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {

                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        if (mediaPlayer != null)
                            mediaPlayer.start();
                    }
                });
                // Returns at once, so play ends before any sound and later errors arrive through
                // the listeners above.
                mediaPlayer.prepareAsync();
            }

        }
        catch (IllegalArgumentException e)
        {
            EuterpeLog.log("播放文件：error 播放失败：e:" + e.toString());
            if (errorCallback != null)
            {
                errorCallback.onError2(403);
                // The mode is reset only when a callback is set and a manager exists.
                if (mAudioManager != null)
                {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
            return;
        }
        finally
        {
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so the
            // stream is closed here before preparation ends.
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Stops and releases only while the player is playing, so a preparing player goes on; the
     * field is not cleared, so the next play takes the reset branch.
     */
    public void stop()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch (IllegalStateException e)
        {
            EuterpeLog.log("播放异常：停止 error " + e.toString());
        }

        if (mAudioManager != null)
        {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    /**
     * Unlike stop, always clears the field, so a preparing player is dropped without being
     * stopped.
     */
    public void release()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch (IllegalStateException e)
        {
            EuterpeLog.log("播放异常：release error " + e.toString());
        }

        mediaPlayer = null;

        if (mAudioManager != null)
        {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Forwards to the caller's listener first, then releases the player while leaving the field
     * set, so the next play tries reset on it.
     */
    private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener()
    {

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            if (completionListener != null)
            {
                completionListener.onCompletion(mp);
            }

            // The object could not be reused
            mediaPlayer.release();

            if (mAudioManager != null)
            {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    };

    /**
     * Gets 401, 402 or 403 from play; this engine ignores the returned value.
     */
    public static interface ErrorCallback
    {
        boolean onError2(int what);
    }

}

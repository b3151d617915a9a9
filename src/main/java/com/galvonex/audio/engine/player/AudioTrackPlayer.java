/*
 * Plays a raw PCM file through an AudioTrack on an AsyncTask worker thread, with the format fixed
 * at 16 kHz, mono, 16-bit. setSource only stores the path, stream type and listeners, and play
 * cancels any current task and starts a new one that reads the file in chunks and writes each
 * chunk to the track. When the file ends, fails or is cancelled, the task releases the track and
 * calls the completion listener. stop and release both cancel with interrupt and drop the task,
 * and isPlaying follows the task's status.
 */
package com.galvonex.audio.engine.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

public class AudioTrackPlayer extends AudioPlayerBase
{


    /**
     * Sets the file path, stream type and listeners for the next {@link #play()}
     */
    @Override
    public void setSource(
            final String filePath,
            final int streamType,
            final MediaPlayer.OnCompletionListener completionListener,
            AudioTrackCallback callback)
    {
        // Only stores the values: the path is passed to the task at execute, but stream type and
        // completion listener are read from these fields while the task runs, so a later setSource
        // changes the listener a running task will call.
        this.path = filePath;
        this.streamType = streamType;
        this.completionListener = completionListener;
        this.callback = callback;
    }

    /**
     * Holds the only task this player controls; each play replaces it, and stop or release set it
     * to null.
     */
    private AudioTrackTask playTask = null;
    private String path = null;
    private int streamType = AudioManager.STREAM_MUSIC;

    public boolean isPlaying()
    {

        // Status stays RUNNING until the task finishes, and after stop or release the field is
        // null, so both of those report false.
        if ((playTask != null) && AsyncTask.Status.RUNNING == playTask.getStatus())
        {
            return true;
        }
        return false;
    }

    private AudioTrackCallback callback = null;
    private MediaPlayer.OnCompletionListener completionListener = null;

    public void play()
    {

        // Cancels any earlier task first, so two tasks never write to tracks from this player at
        // once.
        stop();

        EuterpeLog.log("audiotrack \u8bed\u97f3\u53c2\u6570\uff1aFilePath: " + path);
        // An AsyncTask can be executed only once, so each play builds a new one.
        playTask = new AudioTrackTask();
        playTask.execute(path);

    }

    /**
     * Does the same as stop: cancel(true) also interrupts the worker thread, and the reference is
     * dropped either way.
     */
    public void release()
    {
        if (playTask != null)
        {
            if (!playTask.isCancelled())
            {
                playTask.cancel(true);
            }
        }
        playTask = null;
    }

    public void stop()
    {
        if (playTask != null)
        {
            if (!playTask.isCancelled())
            {
                playTask.cancel(true);
            }
        }
        playTask = null;
    }

    public static interface AudioTrackCallback
    {

    }

    /** Streams a raw 16 kHz mono 16-bit PCM file to an AudioTrack **/
    private class AudioTrackTask extends AsyncTask<String, Integer, Void>
    {

        /**
         * Shared between doInBackground on the worker thread and onCancelled on the UI thread,
         * which both release the track and close the stream.
         */
        DataInputStream input = null;
        AudioTrack audioTrack = null;

        @Override
        protected void onPreExecute()
        {
            EuterpeLog.log("audiotrack \u5f00\u59cb\u64ad\u653e\u8bed\u97f3(AudioTrack)");
        }

        @Override
        protected Void doInBackground(String... params)
        {
            return playFile(params);
        }

        protected Void playFile(String... params)
        {

            // These two early returns happen before the try, so the completion listener is not
            // called for a null or empty path.
            if (null == params)
            {
                EuterpeLog.log("audiorack \u64ad\u653e\u5f02\u5e38\uff1a\u64ad\u653e\u76ee\u5f55\u4e3a\u7a7a\uff08\u5fc5\u987b\u8981\u6709\u6587\u4ef6\u8def\u5f84\uff09");
                return null;
            }
            final String path = params[0];
            if (TextUtils.isEmpty(path))
            {
                EuterpeLog.log("audiorack \u64ad\u653e\u5f02\u5e38\uff1a\u64ad\u653e\u76ee\u5f55\u4e3a\u7a7a\uff08\u5fc5\u987b\u8981\u4ee5\u6587\u4ef6\u8def\u5f84\u65b9\u5f0f\u4f20\u5165\uff09");
                return null;
            }

            // The minimum buffer for 16 kHz mono 16-bit is used both as the read chunk size and as
            // the track's buffer size, so each write fits the buffer.
            int tempFileSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            byte[] tempData = new byte[tempFileSize];

            audioTrack = null;
            input = null;

            try
            {

                input = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));

                audioTrack = new AudioTrack(streamType,
                        16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        tempFileSize, AudioTrack.MODE_STREAM);

                audioTrack.play();

                // Stops at cancel or once available() reports no more bytes; a blocked write is
                // not interrupted by isCancelled, so cancelling takes effect between chunks.
                while (!isCancelled() && input.available() > 0)
                {
                    int readCount = input.read(tempData);
                    // Only the bytes actually read are written; end-of-stream and the negative
                    // AudioTrack error values are skipped.
                    if (readCount != -1 && readCount != AudioTrack.ERROR_INVALID_OPERATION
                            && readCount != AudioTrack.ERROR_BAD_VALUE)
                    {
                        audioTrack.write(tempData, 0, readCount);
                    }
                }
            }
            catch (Exception e)
            {
                // A missing file or track failure is only logged, and control still reaches the
                // finally block and the completion call.
                EuterpeLog.log("audiotrack \u64ad\u653e\u5f02\u5e38\uff1aerror\uff1a" + e.toString());
                e.printStackTrace();
            }
            finally
            {

                try
                {
                    // Always release audio track force
                    if (null != audioTrack)
                    {

                        audioTrack.release();
                        audioTrack.stop();
                        audioTrack = null;
                    }
                }
                catch (IllegalStateException e)
                {
                }

                IoUtils.closeQuietly(input);

                // Runs on the worker thread with a null player, after success, failure or cancel
                // alike.
                if (completionListener != null)
                {
                    completionListener.onCompletion(null);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        /**
         * Runs on the UI thread only when the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Void result)
        {

            EuterpeLog.log("audiotrack \u7ed3\u675f\u64ad\u653e\u8bed\u97f3 onPostExecute");

        }

        /**
         * Runs on the UI thread after cancel once doInBackground has returned, so it repeats the
         * release and close on whatever the background finally block left.
         */
        @Override
        protected void onCancelled()
        {
            try
            {
                // Always release audio track force
                if (null != audioTrack)
                {

                    audioTrack.release();
                    audioTrack.stop();
                    audioTrack = null;
                }
            }
            catch (IllegalStateException e)
            {
            }
            IoUtils.closeQuietly(input);
            EuterpeLog.log("audiotrack \u7ed3\u675f\u64ad\u653e\u8bed\u97f3 onCancelled");
        }

    }
}

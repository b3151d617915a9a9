package com.melvenix.android.audio.recorder;

import android.media.MediaRecorder;

import com.melvenix.android.audio.RecordManager.RecordErrorType;
import com.melvenix.android.audio.RecordManager.RecordListener;
import com.melvenix.android.media.AudioRecorder;
import com.melvenix.android.media.manager.RecordManager;
import com.melvenix.android.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The light-app voice recorder (one per process, from RecorderFactory): records the microphone to
 * an AMR file. The start-record operation configures it (setDuration, setOutputFile) and
 * setStartTime starts the recording; it ends when the stop-record operation calls stop, when the
 * allowed duration runs out (reported as overtime), or when the page is left (setRecording(false)
 * or stop(tag), which drop it silently).
 */
public class RecorderImpl extends RecordManager {

    private static final String FORMAT = "amr";

    /** Whether a recording is running. */
    public volatile boolean isRecording = false;

    private final List<RecordListener> listeners = new ArrayList<RecordListener>();
    private MediaRecorder mediaRecorder;
    private String outputFile;
    private int durationSeconds;
    private long startTime;
    private Timer overtimeTimer;

    public synchronized void register(RecordListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(RecordListener listener) {
        listeners.remove(listener);
    }

    /** Allowed length in seconds; 0 or less means no limit. */
    public synchronized void setDuration(int seconds) {
        this.durationSeconds = seconds;
    }

    /** Path of the recording; null picks a new file in the voices folder. */
    public synchronized void setOutputFile(String path) {
        this.outputFile = path;
    }

    /**
     * Starts recording, counting from startTime.
     */
    public void setStartTime(long startTime) {
        String error = null;
        synchronized (this) {
            if (isRecording) {
                return;
            }
            this.startTime = startTime;
            if (outputFile == null) {
                File dir = new File(FileUtils2.voicesDir);
                dir.mkdirs();
                outputFile = new File(dir, "record_" + startTime + "." + FORMAT).getAbsolutePath();
            }
            MediaRecorder recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(outputFile);
                recorder.prepare();
                recorder.start();
                mediaRecorder = recorder;
                isRecording = true;
            } catch (Exception e) {
                recorder.release();
                outputFile = null;
                error = e.getMessage() == null ? "" : e.getMessage();
            }
            if (isRecording && durationSeconds > 0) {
                overtimeTimer = new Timer("record-overtime", true);
                overtimeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish(true, false);
                    }
                }, durationSeconds * 1000L);
            }
        }
        if (error != null) {
            for (RecordListener listener : snapshot()) {
                listener.onRecordError(RecordErrorType.RECORD_ERROR, error, true);
            }
        }
    }

    /**
     * recording false ends the running recording without reporting it (the page was left).
     */
    public void setRecording(boolean recording, long time) {
        if (!recording) {
            synchronized (this) {
                String file = releaseRecorder();
                if (file != null) {
                    new File(file).delete();
                }
            }
        }
    }

    /** Drops a running recording when the web page stops; tag is not used. */
    public void stop(String tag) {
        setRecording(false, System.currentTimeMillis());
    }

    @Override
    public void stop(boolean cancel, long stopTime) {
        if (!isRecording) {
            for (AudioRecorder.RecordCallback callback : stopCallbacks()) {
                callback.onRecordError(AudioRecorder.RecordError.OTHER_ERROR, "not recording", false);
            }
            return;
        }
        finish(false, cancel);
    }

    private void finish(boolean overtime, boolean cancel) {
        String file;
        long seconds;
        int minutes;
        synchronized (this) {
            if (!isRecording) {
                return;
            }
            seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
            minutes = durationSeconds / 60;
            file = releaseRecorder();
        }
        if (file == null) {
            return;
        }
        if (cancel) {
            new File(file).delete();
            return;
        }
        long size = new File(file).length();
        boolean isShort = seconds < 1;
        for (AudioRecorder.RecordCallback callback : stopCallbacks()) {
            callback.onRecordSuccess(file, seconds, FORMAT, size, isShort, 0);
        }
        for (RecordListener listener : snapshot()) {
            listener.onRecordFinished(file, seconds, FORMAT, size, overtime, minutes);
        }
    }

    /** Stops and frees the recorder; returns the recorded file, or null when none was running. */
    private String releaseRecorder() {
        if (overtimeTimer != null) {
            overtimeTimer.cancel();
            overtimeTimer = null;
        }
        String file = isRecording ? outputFile : null;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception ignored) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isRecording = false;
        outputFile = null;
        return file;
    }

    private synchronized List<RecordListener> snapshot() {
        return new ArrayList<RecordListener>(listeners);
    }
}

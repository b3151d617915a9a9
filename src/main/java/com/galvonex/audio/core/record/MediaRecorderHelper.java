/*
 * Wraps one MediaRecorder that records the microphone into an AMR-WB file, exposes its peak
 * amplitude for volume display, and tears it down on stop or failure. The recorder is created
 * lazily on start. It is set back to null after a failed start or a stop, so the next start builds
 * a new one.
 */
package com.galvonex.audio.core.record;

import android.media.MediaRecorder;

import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.FileUtils2;

import java.io.File;

public class MediaRecorderHelper {

    private MediaRecorder recorder = null;

    /**
     * 开始录音,使用amr格式
     */
    public boolean startMediaRecorder(File recordFile) {
        EuterpeLog.log("开始录音 16K 语音");

        if (recorder == null) {
            try {
                recorder = new MediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        // The setters run in the order MediaRecorder requires: audio source, then output format,
        // then output file and encoder, then prepare and start.
        try {

            // 设置音频的来源：麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出格式：AMR_WB
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            // 设置音频的编码：AMR_WB
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            EuterpeLog.log("录音失败 16bit error: e:" + e.toString());
            e.printStackTrace();
            // Resetting and releasing on failure frees the native recorder, and nulling it makes
            // the next call create a fresh one.
            recorder.reset();
            recorder.release();
            recorder = null;
            return false;
        }
        return true;
    }

    /**
     * 获取录音音量
     */
    public int getAmplitude() {

        if (recorder != null) {
            // getMaxAmplitude returns the peak since the previous call, so each poll reflects only
            // the interval since the last one.
            return recorder.getMaxAmplitude();
        }
        return 0;
    }

    /**
     * 停止录音，并释放资源
     */
    public void stopMediaRecorder() {

        EuterpeLog.log("停止录音 MediaRecoder");
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 按照指定文件路径和名字开始录音
     */
    public boolean startRecordingFromPath(String filePath, String fileName) {

        File recordFile = null;
        // Returns false if the target file cannot be created, without touching the recorder.
        recordFile = FileUtils2.createFile(filePath, fileName);
        if (recordFile == null) {
            return false;
        }
        return startMediaRecorder(recordFile);
    }

}

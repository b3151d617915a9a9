/*
 * Records microphone audio in one of two ways: as an AMR-WB file through MediaRecorderHelper (mode
 * 3), or as raw 16 kHz mono 16-bit PCM through AudioRecord (mode 4). It also converts between AMR
 * and PCM files using asynchronous decoder and encoder tasks, which report back through
 * OnConvertListener. recordMode is set by setModeAndRecord or startRecording. It decides where
 * getVolumeLevel reads loudness: the helper's peak amplitude in mode 3, or the decibel value that
 * the PCM read loop refreshes in mode 4. startRecording blocks its calling thread until
 * stopRecording clears the shared atomic recording flag from another thread.
 */
package com.galvonex.audio.core.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galvonex.audio.core.AmrEncoder;
import com.galvonex.audio.core.EncodeCallbacks;
import com.galvonex.audio.core.OnConvertListener;
import com.galvonex.audio.core.OnRecordListener;
import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.FileUtils2;
import com.galvonex.audio.util.IoUtils;
import com.galvonex.lib.voice.soundtouch.decode.AmrDecoder;
import com.galvonex.lib.voice.soundtouch.decode.DecodeTask;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder {

    /**
     * 是否正在录音
     */
    private AtomicBoolean recording = new AtomicBoolean(false);
    private MediaRecorder recorder = null;
    // 3: MediaRecorder 录音, 4: AudioRecord PCM 录音
    private int recordMode = 3;
    private MediaRecorderHelper mediaRecorderHelper = new MediaRecorderHelper();


    /**
     * This field is static, so every instance shares one value. computeDecibel writes it during
     * the PCM loop, and getVolumeLevel reads it in mode 4. It is always clamped to 0..100.
     */
    private static int decibel = 0;//分贝

    /**
     * Treats each byte pair as one sample (the next byte times 128 plus this byte) and sums the
     * squares over the whole buffer. It then divides by readSize, doubles the result and takes 10
     * * log10. For example, a square sum of 500000 with readSize 1000 gives 10 * log10(1000) = 30.
     * The buffer length must be even, because buffer[i + 1] is read.
     */
    private void computeDecibel(byte[] buffer, double readSize) {
        long v = 0L;
        int i = 0;
        while (i < buffer.length) {
            long sample = buffer[i + 1] * 128 + buffer[i];
            v += sample * sample;
            i = i + 2;
        }
        // An all-zero buffer gives log10(0), which is negative infinity. That casts to
        // Integer.MIN_VALUE, and the check below then clamps it to 0.
        decibel = (int) (Math.log10(v / readSize * 2.0) * 10.0);
        if (decibel <= 0) {
            decibel = 0;
        }
        if (decibel >= 100) {
            decibel = 100;
        }
    }

    /**
     * Only mode 3 has a MediaRecorder to query; every other mode reports 0.
     */
    private int getRecorderAmplitude() {
        if (recordMode == 3) {
            return mediaRecorderHelper.getAmplitude();
        }
        return 0;
    }

    private int getDecibel() {
        return decibel;
    }

    /**
     * 转换amr为pcm
     *
     * @param amrPath     amrFile path
     * @param amrFileName amrFile
     * @param wavFileName pcmFile
     * @param listener    listener
     */
    public static void convertAmrToPcm(String amrPath, String amrFileName, String wavFileName, final OnConvertListener listener) {
        // Creates the output PCM file (named by wavFileName) under amrPath before decoding starts.
        // If creation fails, the listener gets (false, "", "") and no decoding runs.
        File amrFile = FileUtils2.createFile(amrPath, wavFileName);
        if (amrFile == null || !amrFile.exists()) {
            if (listener != null) {
                listener.onConvertResult(false, "", "");
            }
            EuterpeLog.log("转换Amr文件到Pcm文件失败 Pcm文件创建失败。");
            return;
        }


        EuterpeLog.log("开始转换Amr文件到Pcm文件 info: filePath:" + amrPath + " amrFileName:" + amrFileName + " pcmFileName:" + wavFileName);

        final String finalRecordPath = amrPath;
        final String finalAmrFileName = amrFileName;
        final String finalPcmFileName = wavFileName;


        // Source and target both live in amrPath; only the file names differ.
        String sourceFile = amrPath + File.separator + finalAmrFileName;
        String targetFile = amrPath + File.separator + finalPcmFileName;
        DecodeTask mAudioConverter = new DecodeTask(sourceFile, targetFile, new AmrDecoder.DecodeCallback() {
            @Override
            public void onResult(int result) {
                if (result != 0) {
                    EuterpeLog.log("转换Amr文件到Pcm文件失败");
                    if (listener != null) {
                        listener.onConvertResult(false, "", "");
                    }
                    // Only a -1 result removes the partial output file; any other nonzero code
                    // leaves it in place.
                    if (result == -1) {
                        FileUtils2.deleteFile(finalRecordPath, finalPcmFileName);
                    }
                } else {
                    EuterpeLog.log("转换Amr文件到Pcm文件成功");
                    if (listener != null) {
                        listener.onConvertResult(true, finalRecordPath, finalPcmFileName);
                    }
                }

            }
        });
        // Decoding starts only if prepare succeeds; when prepare returns false, the listener is
        // not called at all.
        if (mAudioConverter.prepare()) {
            mAudioConverter.start();
        }
    }

    public static void convertFileToAmr(String audioFilePath, String pcmFileName, String amrFileName, final OnConvertListener listener) {
        // The input must already exist under audioFilePath. The AMR output is written beside it as
        // audioFilePath + "/" + amrFileName.
        File wavFile = FileUtils2.getFile(audioFilePath, pcmFileName);
        if (wavFile == null || !wavFile.exists()) {
            if (listener != null) {
                listener.onConvertResult(false, "", "");
            }
            EuterpeLog.log("语音转换 失败 文件不存在。");
            return;
        }

        EuterpeLog.log("开始转换文件");
        final String finalAudioFilePath = audioFilePath;
        final String finalPcmFileName = pcmFileName;
        AmrEncoder encoder = new AmrEncoder(wavFile, audioFilePath + "/" + amrFileName, new EncodeCallbacks.EncodeListener() {
            @Override
            public void onComplete(int result) {
                if (result != 0) {
                    EuterpeLog.log("转换文件失败");
                    if (listener != null) {
                        listener.onConvertResult(false, "", "");
                    }
                } else {
                    EuterpeLog.log("转换文件成功");
                    if (listener != null) {
                        listener.onConvertResult(true, finalAudioFilePath, finalPcmFileName);
                    }
                }
            }
        });
        encoder.startEncoding();
        encoder.setChunkSize(640);
    }

    /**
     * 获取录音音量 便于UI适配
     *
     * @return int
     */
    public int getVolumeLevel() {
        int maxDb = 0;
        if (recordMode == 3) {
            maxDb = getRecorderAmplitude();
        } else if (recordMode == 4) {
            maxDb = getDecibel();
        }
        int index = 0;


        // Thirty-one buckets that map a capped mode 3 amplitude onto levels 1..6; desArray holds
        // the same six levels for mode 4.
        int[] array = new int[]{1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6};
        int[] desArray = new int[]{1, 2, 3, 4, 5, 6};
        if (recordMode == 4) {
            // Mode 4 maps decibels to a level by fixed thresholds. For example, 57 dB falls in
            // (55, 59], which gives index 2 and level 3.
            if (maxDb <= 48) {
                index = 0;
            } else if (maxDb > 48 && maxDb <= 55) {
                index = 1;
            } else if (maxDb > 55 && maxDb <= 59) {
                index = 2;
            } else if (maxDb > 59 && maxDb <= 65) {
                index = 3;
            } else if (maxDb > 65 && maxDb <= 70) {
                index = 4;
            } else if (maxDb > 70) {
                index = 5;
            }

        } else if (recordMode == 3) {
            // Mode 3 caps the amplitude at 8192 and scales it to a bucket index. For example, 4096
            // * 31 / 8192 = 15 by integer division, so array[15] gives 3. An amplitude of 8192
            // gives 31, which is pulled back to the last index, 30, for level 6.
            int maxInt = 8192;
            if (maxDb > maxInt) {
                maxDb = maxInt;
            }
            index = (maxDb * array.length) / maxInt;
            if (index == array.length) {
                index = array.length - 1;
            }
        }

        // Any mode other than 3 or 4 returns 0.
        int result = 0;
        if (recordMode == 4) {
            result = desArray[index];
        } else if (recordMode == 3) {
            result = array[index];
        }

        return result;
    }

    /**
     * 释放资源
     */
    public void releaseRecorder() {

        // Only the MediaRecorder path holds a resource here; the PCM path releases its AudioRecord
        // itself when its loop ends.
        if (recordMode == 3) {
            mediaRecorderHelper.stopMediaRecorder();
        }
    }

    public void stopRecording() {
        EuterpeLog.log("stopAudioRecoder");
        // Clearing the flag is what ends the read loop in startRecording, which runs on a
        // different thread from this call.
        recording.set(false);
    }

    /**
     * Runs the whole recording on the calling thread. It returns only after stopRecording clears
     * the flag or an error occurs.
     */
    public void startRecording(final String filePath,String pcmFileName, final OnRecordListener listener) {

        // Switches getVolumeLevel to the decibel path first, even if recording then fails below.
        recordMode = 4;

        EuterpeLog.log("startAudioRecoder");

        File pcmFile = null;
        pcmFile = FileUtils2.createFile(filePath, pcmFileName);

        if(pcmFile == null){
            if (listener != null) {
                listener.onRecordResult(false, "", "");
            }
            return;
        }


        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        EuterpeLog.markRecordStart();
        try {
            fos = new FileOutputStream(pcmFile);// 建立一个可存取字节的文件
            bos = new BufferedOutputStream(fos);
            dos = new DataOutputStream(bos);
            recording.set(true);
            // A nonpositive value is an error code from AudioRecord, so it is reported as a
            // failure.
            int bufferSize = AudioRecord.getMinBufferSize(16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                EuterpeLog.log("录音失败：errorCode: " + bufferSize);
                if (listener != null) {
                    listener.onRecordResult(false, "", "");
                }
                return;
            }
            AudioRecord audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();

            EuterpeLog.log("正在录音");
            int index = 0;
            // Each successful read is appended to the file. The decibel value is refreshed on
            // reads 0, 4, 8 and so on.
            while (recording.get()) {
                int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                if (bufferReadResult >= 0) {
                    if (index % 4 == 0) {
                        computeDecibel(buffer, bufferReadResult);
                    }
                    dos.write(buffer);
                    index++;
                }
            }
            EuterpeLog.log("录音完成");
            audioRecord.stop();
            audioRecord.release();
            dos.flush();
            bos.flush();
            fos.flush();
        } catch (Throwable e) {
            if (listener != null) {
                listener.onRecordResult(false, "", "");
            }
            return;
        } finally {
            // The outermost stream is closed first, so buffered bytes are pushed down to the file.
            IoUtils.closeQuietly(dos);
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(fos);
        }
        EuterpeLog.markRecordEnd();
        if (listener != null) {
            // Success requires that some bytes reached the file; an empty file is reported as a
            // failure.
            if (pcmFile.length() > 0) {
                listener.onRecordResult(true, filePath, pcmFileName);
            } else {
                listener.onRecordResult(false, "", "");
            }
        }
    }

    /**
     * Mode 4 returns false without recording, because PCM capture goes through startRecording.
     * Mode 3, and any other value, starts an AMR-WB MediaRecorder recording.
     */
    public boolean setModeAndRecord(int mode, String filePath,String amrFileName) {

        recordMode = mode;

        if (mode == 3) {
            return mediaRecorderHelper.startRecordingFromPath(filePath, amrFileName);
        } else if (mode == 4) {
            return false;
        }
        return mediaRecorderHelper.startRecordingFromPath(filePath, amrFileName);
    }
}

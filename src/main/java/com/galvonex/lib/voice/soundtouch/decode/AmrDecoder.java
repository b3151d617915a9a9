/*
 * Decodes the first audio track of a media file into raw decoded bytes in an output file, using
 * MediaExtractor to read samples and MediaCodec to decode them. prepare runs first: it opens the
 * output, selects the track and starts the codec. feedInput then pushes samples until the source
 * ends, while decodeTask, started through decodeAsync, drains decoded buffers into the file.
 * decodeTask waits for output that appears only as feedInput supplies input, so the two need
 * separate threads running together on the shared codec. The DecodeCallback receives 0 on success,
 * -1 if decoding throws and -2 if preparation throws.
 */
package com.galvonex.lib.voice.soundtouch.decode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.galvonex.lib.voice.soundtouch.SoundTouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * 此 Amr 解码器, 仅用于将 amr 文件转为 raw 文件
 */
@TargetApi(16)
public class AmrDecoder {
    private MediaCodec mMediaCodec = null;

    private MediaExtractor mExtractor = null;

    private MediaFormat mTrackFormat = null;

    private BufferedOutputStream outputStream = null;

    /**
     * Set by feedInput once the extractor has no more samples; this stops its loop.
     */
    private boolean eoInputStream = false;

    /**
     * Set by decodeTask when a buffer carries the end-of-stream flag; the next empty dequeue then
     * ends decoding.
     */
    private boolean eoOutputStream = false;

    private DecodeCallback callback;

    public AmrDecoder(DecodeCallback callback) {
        this.callback = callback;
    }

    // 释放
    private void release() {
        // Each resource is nulled after it is released. A second call therefore only resets the
        // flags, which is what happens on the success path when finally calls release again. An
        // exception skips the remaining steps, but the flags are still reset.
        try {
            if (this.mMediaCodec != null) {
                this.mMediaCodec.stop();
                this.mMediaCodec.release();
                this.mMediaCodec = null;
            }
            if (this.mExtractor != null) {
                this.mExtractor.release();
                this.mExtractor = null;
            }

            if (this.outputStream != null) {
                this.outputStream.flush();
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.eoInputStream = this.eoOutputStream = false;
    }

    /** * 根据所传递的 amr 创建 AmrDecoder */
    public boolean prepare(String amrPath, String pcmPath) {
        boolean result = false;
        try {
            // A failure opening the output is only printed and setup continues, so prepare can
            // still return true. The null stream then throws on the first write in decodeTask,
            // which is reported as -1.
            try {
                File fl = new File(pcmPath);
                if (!fl.exists()) {
                    fl.createNewFile();
                }
                this.outputStream = new BufferedOutputStream(
                        new FileOutputStream(fl));
            } catch (Exception e) {
                e.printStackTrace();
            }
// 解码
            this.mExtractor = new MediaExtractor();
            this.mExtractor.setDataSource(amrPath);
            // 先取消选择所有轨道
            int sourceCount = this.mExtractor.getTrackCount();
            // All tracks are unselected so that readSampleData returns samples only from the one
            // track selected below.
            for (int index = 0; index < sourceCount; index++) {
                this.mExtractor.unselectTrack(index);
            }
// 筛选出音频
            for (int index = 0; index < sourceCount; index++) {
                this.mTrackFormat = this.mExtractor
                        .getTrackFormat(index);
                String mimeType = this.mTrackFormat
                        .getString(MediaFormat.KEY_MIME);
                // The first track whose MIME type contains "audio/" is decoded and the loop stops.
                // If none matches, no codec is created but prepare still returns true, and
                // decodeTask later logs and releases without calling the callback.
                if (mimeType.contains("audio/")) {
                    this.mExtractor.selectTrack(index);
// 创建解码器
                    this.mMediaCodec = MediaCodec.createDecoderByType(mimeType);
                    this.mMediaCodec.configure(this.mTrackFormat, null, null, 0);
                    break;
                }
            }
// 开始工作
            if (this.mMediaCodec != null) {
                this.mMediaCodec.start();
            }
            result = true;
        } catch (Exception e) {
            SoundTouch.Log_w("转换Amr文件到Pcm文件 创建流失败 AmrDecoder error:" + e.toString());
            if (callback != null)
                callback.onResult(-2);//创建流失败
        }
        // Frees whatever was opened before the exception.
        if (!result)
            release();
        return result;
    }

    /** * 读取源文件数据送入解码器, 直到该数据流的结尾! */
    public void feedInput() {
        try {
            while (!this.eoInputStream) {
                // A timeout of 0 makes this return at once; when no input buffer is free, the loop
                // simply tries again.
                int iIndex = this.mMediaCodec.dequeueInputBuffer(0);
                if (iIndex >= 0) {
                    ByteBuffer inputBuffer = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = this.mMediaCodec.getInputBuffer(iIndex);
                    } else {
                        inputBuffer = this.mMediaCodec.getInputBuffers()[iIndex];
                    }
                    int iLength = this.mExtractor.readSampleData(inputBuffer, 0);
                    // At the end of the source, readSampleData returns a negative count. An empty
                    // buffer is then queued with the end-of-stream flag, and that flag is what
                    // lets decodeTask finish.
                    if (iLength <= 0) {
                        iLength = 0;
                        this.eoInputStream = true;
                    }
                    long iPresentationTimeUs = this.mExtractor.getSampleTime();
                    int iFlag = this.mExtractor.getSampleFlags();
                    if (this.eoInputStream) {
                        iFlag |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    this.mMediaCodec.queueInputBuffer(iIndex, 0, iLength, iPresentationTimeUs, iFlag);
                    this.mExtractor.advance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** * 解码 raw 数据, 你可以取得解码后的音频 raw 数据并进行响应的操作 */
    private Runnable decodeTask = new Runnable() {
        public void run() {
            if (mMediaCodec == null) {
                SoundTouch.Log_w("转换Amr文件到Pcm文件 Decode 运行失败 MediaCodec 创建失败");
                release();
                return;
            }
            try {
                MediaCodec.BufferInfo buff_info = new MediaCodec.BufferInfo();
                while (true) {
                    // Waits at most 50000 microseconds (50 ms). Negative results, such as a
                    // timeout or a format change, are skipped unless end of stream has already
                    // been seen.
                    int iIndex = mMediaCodec.dequeueOutputBuffer(buff_info, 50000);
                    // Success is reported only after end of stream has been seen and no output is
                    // pending. The output is flushed and released before that report.
                    if (iIndex < 0 && eoOutputStream){
                        /** 解码完毕! */
                        if (outputStream != null)
                            outputStream.flush();
                        release();
                        if (callback != null)
                            callback.onResult(0);//成功
                        break;
                    }
                    if (iIndex >= 0) {
                        if ((buff_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            /** 数据流结尾 */
                            eoOutputStream = true;
                        }
                        int iLength = buff_info.size;
                        ByteBuffer outputBuffer = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuffer = mMediaCodec.getOutputBuffer(iIndex);
                        } else {
                            outputBuffer = mMediaCodec.getOutputBuffers()[iIndex];
                        }
                        // Only the region from offset to offset plus size holds valid data; for
                        // example, offset 0 and size 320 copies bytes 0 to 319.
                        outputBuffer.position(buff_info.offset);
                        outputBuffer.limit(buff_info.offset + iLength);
                        byte[] bMp3Info = new byte[iLength];
                        outputBuffer.get(bMp3Info, 0, iLength);
                        AmrDecoder.this.outputStream.write(bMp3Info, 0, bMp3Info.length);
                        // Passes false because no output surface is configured; the buffer is just
                        // returned to the codec.
                        mMediaCodec.releaseOutputBuffer(iIndex, false);
                    }
                }
            } catch (Exception e) {
                SoundTouch.Log_w("转换Amr文件到Pcm文件失败 AmrDecoder error:" + e.toString());
                if (callback != null)
                    callback.onResult(-1);//失败
            } finally {
                release();
            }
        }
    };

    public void decodeAsync(Executor excuter) {
        // With a null executor nothing runs and the callback is never invoked.
        if (excuter == null) {
            return;
        }
        excuter.execute(this.decodeTask);
    }

    public interface DecodeCallback {
        void onResult(int result);
    }
}

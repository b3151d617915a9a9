package com.galvonex.audio.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galvonex.audio.util.EuterpeLog;
import com.galvonex.audio.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a recorded PCM file (16 kHz, 16 bit, mono, as AudioRecorder writes it) into an AMR-WB
 * file with the platform's encoder, on its own thread. The PCM is fed in chunks of chunkSize bytes
 * (640 bytes are one 20 ms frame).
 */
public class AmrEncoder {

    private static final String MIME = "audio/amr-wb";
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 23850;
    private static final byte[] HEADER = "#!AMR-WB\n".getBytes();
    private static final long TIMEOUT_US = 10000;

    private final File pcmFile;
    private final String amrPath;
    private final EncodeCallbacks.EncodeListener listener;
    private volatile int chunkSize = 640;

    public AmrEncoder(File pcmFile, String amrPath, EncodeCallbacks.EncodeListener listener) {
        this.pcmFile = pcmFile;
        this.amrPath = amrPath;
        this.listener = listener;
    }

    public void setChunkSize(int chunkSize) {
        if (chunkSize > 0) {
            this.chunkSize = chunkSize;
        }
    }

    public void startEncoding() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = encode() ? 0 : -1;
                if (listener != null) {
                    listener.onComplete(result);
                }
            }
        }, "AmrEncoder").start();
    }

    private boolean encode() {
        MediaCodec codec = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            in = new FileInputStream(pcmFile);
            out = new FileOutputStream(amrPath);
            out.write(HEADER);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[chunkSize];
            boolean inputDone = false;
            long presentationUs = 0;
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        if (chunk.length != chunkSize) {
                            chunk = new byte[chunkSize];
                        }
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        buffer.clear();
                        int read = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, presentationUs, 0);
                            // 2 bytes a sample
                            presentationUs += 1000000L * (read / 2) / SAMPLE_RATE;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(frame);
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            EuterpeLog.log("AmrEncoder failed: " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException e) {
                    EuterpeLog.log("AmrEncoder stop failed: " + e.getMessage());
                }
                codec.release();
            }
        }
    }
}

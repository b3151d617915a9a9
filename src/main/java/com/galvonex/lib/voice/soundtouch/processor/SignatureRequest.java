package com.galvonex.lib.voice.soundtouch.processor;

import com.galvonex.lib.voice.soundtouch.SoundTouch;
import com.galvonex.lib.voice.soundtouch.SoundTouchCallback;
import com.galvonex.lib.voice.soundtouch.decode.AmrDecoder;
import com.galvonex.lib.voice.soundtouch.decode.DecodeTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Picks the processor for a file by its kind: WAV files go to SoundTouch as they are, AMR files
 * are decoded to PCM and wrapped as WAV first. Other kinds give null.
 */
public class SignatureRequest {

    private static final String WAV_SUFFIX = "_soundtouch.wav";

    public static FingerprintCallback create(String originalFile, SoundTouch soundTouch) {
        String lower = originalFile.toLowerCase();
        if (lower.endsWith(".wav")) {
            return new WavProcessor(soundTouch);
        }
        if (lower.endsWith(".amr") || isAmr(originalFile)) {
            return new AmrProcessor(soundTouch);
        }
        return null;
    }

    private static boolean isAmr(String path) {
        byte[] head = readHead(path, 6);
        return head != null && new String(head).startsWith("#!AMR");
    }

    private static byte[] readHead(String path, int length) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[length];
            return in.read(head) == length ? head : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String outputOf(String file) {
        int dot = file.lastIndexOf('.');
        return (dot > 0 ? file.substring(0, dot) : file) + WAV_SUFFIX;
    }

    static void processWav(SoundTouch soundTouch, String wavFile, SoundTouchCallback callback) {
        String out = outputOf(wavFile);
        int result = soundTouch.processFile(wavFile, out);
        if (result == 0) {
            callback.onSuccess(out);
        } else {
            callback.onFail(SoundTouch.getErrorString());
        }
    }

    static class WavProcessor implements FingerprintCallback {
        private final SoundTouch soundTouch;

        WavProcessor(SoundTouch soundTouch) {
            this.soundTouch = soundTouch;
        }

        @Override
        public void process(String originalFile, SoundTouchCallback callback) {
            processWav(soundTouch, originalFile, callback);
        }
    }

    /**
     * AMR-WB is 16 kHz, AMR-NB 8 kHz; both decode to 16 bit mono PCM.
     */
    static class AmrProcessor implements FingerprintCallback {
        private final SoundTouch soundTouch;

        AmrProcessor(SoundTouch soundTouch) {
            this.soundTouch = soundTouch;
        }

        @Override
        public void process(final String originalFile, final SoundTouchCallback callback) {
            byte[] head = readHead(originalFile, 9);
            final int sampleRate = head != null && new String(head).startsWith("#!AMR-WB") ? 16000 : 8000;
            final String pcmFile = originalFile + ".pcm";
            DecodeTask task = new DecodeTask(originalFile, pcmFile, new AmrDecoder.DecodeCallback() {
                @Override
                public void onResult(int result) {
                    if (result != 0) {
                        callback.onFail("decode failed: " + result);
                        return;
                    }
                    String wavFile = originalFile + ".wav";
                    if (!pcmToWav(pcmFile, wavFile, sampleRate)) {
                        callback.onFail("wav failed");
                        return;
                    }
                    if (SoundTouch.IS_DELETE_TEMP_FILE) {
                        new File(pcmFile).delete();
                    }
                    processWav(soundTouch, wavFile, callback);
                    if (SoundTouch.IS_DELETE_TEMP_FILE) {
                        new File(wavFile).delete();
                    }
                }
            });
            if (task.prepare()) {
                task.start();
            } else {
                callback.onFail("decode failed");
            }
        }
    }

    /**
     * Writes the 44 byte RIFF header of 16 bit mono PCM in front of the samples.
     */
    static boolean pcmToWav(String pcmFile, String wavFile, int sampleRate) {
        File pcm = new File(pcmFile);
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            long dataLength = pcm.length();
            out = new RandomAccessFile(wavFile, "rw");
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataLength));
            in = new FileInputStream(pcm);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            SoundTouch.Log_w("pcm to wav failed: " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Holds voice-change settings as strings and turns them into floats only when they are read.
 * Out-of-range or unparseable values are replaced with a fallback. Setters return this, so calls
 * can be chained.
 */
package com.galvonex.lib.voice.soundtouch.config;

import android.text.TextUtils;

import java.io.File;

/**
 * 用来处理变声文件的参数
 */
public class SoundTouchParams {
    //速度变化,区间 -50 至 100 内,超出则为0
    private String tempo="1.0";
    //音调变化,变尖
    private String pitch="1.0";
    //播放速度变化
    private String rate="1.0";

    private String originalFile;

    /**
     * Checks the file system on every call: returns null for an empty path or a missing file,
     * otherwise a File for the path.
     */
    public File getOriginalFile() {
        if (!TextUtils.isEmpty(originalFile)) {
            File file = new File(originalFile);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Tempo outside -50 to 100, or text that fails to parse, yields 0; for example "150" gives 0
     * and the default "1.0" gives 1.0.
     */
    public float getTempo() {
        float result = 0.0f;
        try {
            result = Float.parseFloat(tempo);
            if (result < -50 || result > 100) {
                result = 0;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public float getRate() {
        float result = 0.0f;
        try {
            result = Float.parseFloat(rate);
            if (result < -50 || result > 100) {
                result = 0;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Unlike tempo and rate, the range is -12 to 12 and the fallback is 1, so "20" or "abc" both
     * give 1.0.
     */
    public float getPitch() {
        float result = 1.0f;
        try {
            result = Float.parseFloat(pitch);
            if (result < -12 || result > 12) {
                result = 1;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public SoundTouchParams setTempo(String tempo) {
        this.tempo = tempo;
        return this;
    }

    public SoundTouchParams setPitch(String pitch) {
        this.pitch = pitch;
        return this;
    }

    public SoundTouchParams setRate(String rate) {
        this.rate = rate;
        return this;
    }

    public SoundTouchParams setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
        return this;
    }

    @Override
    public String toString() {
        return "SoundTouchConfig{" +
                "tempo='" + tempo + '\'' +
                ", pitch='" + pitch + '\'' +
                ", rate='" + rate + '\'' +
                ", originalFile='" + originalFile + '\'' +
                '}';
    }
}

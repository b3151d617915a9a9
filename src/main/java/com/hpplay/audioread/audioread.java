package com.hpplay.audioread;

/**
 * Reads the device's audio output through root access. The native reader is not part of this
 * build: opening gives no buffer and reading gives no data.
 */
public class audioread {
    private static audioread instance;

    public static synchronized audioread getInstance() {
        if (instance == null) {
            instance = new audioread();
        }
        return instance;
    }

    /** Answers the buffer size of the opened reader, or -1 when it cannot be opened. */
    public int open() {
        return -1;
    }

    /** Answers the bytes read into buffer, or -1 at the end. */
    public int read(byte[] buffer, int size) {
        return -1;
    }

    public void release() {
    }
}

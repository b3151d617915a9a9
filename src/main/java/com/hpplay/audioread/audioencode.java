package com.hpplay.audioread;

/**
 * The mirror's AAC encoder. Its native encoder library is not part of this build, so
 * initialising it fails and the audio thread does not run.
 */
public class audioencode {
    private static audioencode instance;

    public static synchronized audioencode getInstance() {
        if (instance == null) {
            instance = new audioencode();
        }
        return instance;
    }

    public int InitFdkEncoder(int bitRate, int sampleRate) {
        throw new UnsupportedOperationException("the AAC encoder library is not available");
    }

    /** Encodes one PCM frame into out; answers 0 on success with outLen[0] the encoded size. */
    public int FdkEncodeAudio(byte[] out, int[] outLen, byte[] pcm, int pcmLength) {
        outLen[0] = 0;
        return -1;
    }

    public void CloseFdkEncoder() {
    }
}

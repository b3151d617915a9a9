package com.melvenix.android.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * Length of a recorded audio file (voice messages, drafts) in milliseconds.
 */
public class AudioUtils {

    public static long getAudioDuration(File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            throw new IOException("cannot read audio duration of " + file, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

package com.melvenix.android.media;

import com.melvenix.android.audio.AudioPlayerManager;
import com.melvenix.android.audio.RecorderFactory;
import com.melvenix.android.audio.player.AudioPlayer;
import com.melvenix.android.media.manager.FileUploader;
import com.melvenix.android.media.manager.RecordManager;

/**
 * Hands the light-app bridge operations the shared media helpers: the audio player (the same one
 * AudioPlayerManager holds), the voice recorder (the same one RecorderFactory holds) and the file
 * uploader.
 */
public class MediaFactory {

    private static FileUploader uploader;

    public static AudioPlayer getPlayer() {
        return AudioPlayerManager.getInstance();
    }

    public static RecordManager getRecorder() {
        return RecorderFactory.getRecorder();
    }

    public static synchronized FileUploader getUploader() {
        if (uploader == null) {
            uploader = new FileUploader();
        }
        return uploader;
    }
}

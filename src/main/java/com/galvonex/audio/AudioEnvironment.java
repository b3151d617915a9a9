/*
 * Host hooks for the audio code: an enabled flag, application context, logging, and file notices.
 */
package com.galvonex.audio;

import android.content.Context;

public interface AudioEnvironment extends AudioFileListener{
    boolean isEnabled();
    Context getAppContext();

    void log(String tag, String message);
}

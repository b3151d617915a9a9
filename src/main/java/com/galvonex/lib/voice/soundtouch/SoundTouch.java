/*
 * Wraps a native SoundTouch engine through JNI: the constructor obtains a native handle, and each
 * public setter and processFile pass that handle to the matching native method. The static
 * initializer loads the "soundtouch" library when the class is initialised, before any native
 * call. close frees the native instance and clears the handle.
 */
package com.galvonex.lib.voice.soundtouch;

import android.util.Log;

final public class SoundTouch
{
    /**
     * Gates Log_d and Log_w; while false, both do nothing.
     */
    public static boolean LOG_ENABLE = false;
    public static final String TAG = "SoundTouch";
    public static boolean IS_DELETE_TEMP_FILE = true;
    /**
     * Address of the native instance from newInstance, passed as the first argument to every
     * instance native method; set to 0 by close.
     */
    long handle;

    static public void Log_d(String msg) {
        if (LOG_ENABLE)
            Log.d(TAG, msg);
    }

    static public void Log_w(String msg) {
        if (LOG_ENABLE)
            Log.w(TAG, msg);
    }

    public void close()
    {
        this.deleteInstance(handle);
        // Zeroing marks the instance closed; setters called afterwards pass 0 to the native code.
        handle = 0;
    }

    private static final native long newInstance();

    private final native void deleteInstance(long handle);

    private final native int processFile(long handle, String inputFile, String outputFile);

    private final native void setRateChange(long handle, float newRate);

    private final native void setTempoChange(long handle, float newTempo);

    private final native void setPitchSemiTones(long handle, float newPitch);

    private final native void setSpeed(long handle, float speed);

    private final native void setTempo(long handle, float tempo);

    public static final native String getErrorString();

    public static final native String getVersionString();


    static {
        System.loadLibrary("soundtouch");
    }

    public SoundTouch()
    {
        handle = newInstance();
    }

    public int processFile(String inputFile, String outputFile)
    {
        return processFile(handle, inputFile, outputFile);
    }


    public void setRateChange(float newRate)
    {
        setRateChange(handle, newRate);
    }

    public void setTempoChange(float newTempo)
    {
        setTempoChange(handle, newTempo);
    }

    public void setPitchSemiTones(float newPitch)
    {
        setPitchSemiTones(handle, newPitch);
    }

    public void setSpeed(float speed){
        setSpeed(handle, speed);
    }

    public void setTempo(float tempo) {
        setTempo(handle, tempo);
    }
}

/*
 * Keeps the screen on, dimmed, while a page is in full-screen mode, and lets it sleep again when
 * full screen ends, by holding one wake lock from the system PowerManager.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FullScreenCallback;

public class ScreenWakeLock implements FullScreenCallback {


    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;

    public ScreenWakeLock(){
        powerManager = (PowerManager)MelvenixApplication.getContext().getSystemService(Context.POWER_SERVICE);
    }
    @Override
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // The null checks mean repeated true calls hold just one lock, and repeated false
            // calls never release the same lock twice.
            if(wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
                wakeLock.acquire();
            }
        } else {
            if(wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}

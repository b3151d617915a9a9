package com.hpplay.mirr.mirr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

/**
 * The mirror session's service. On "com.hpplaysdk.happycast.startmirror" it becomes the running
 * session (SystemUtil.mirrorSession) and marks mirroring; quitCast ends it. The screen encoder and
 * the stream to the receiver are the vendor's native engine and are not part of this build.
 */
public class ScreenCastService extends Service {
    public static final String ACTION_START_MIRROR = "com.hpplaysdk.happycast.startmirror";

    private final BroadcastReceiver startReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCast();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(startReceiver, new IntentFilter(ACTION_START_MIRROR));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void startCast() {
        Logger.debug("HappyCast", "ScreenCastService start, " + SystemUtil.screenWidth + "x" + SystemUtil.screenHeight
                + "@" + SystemUtil.frameRate);
        SystemUtil.mirrorSession = this;
        SystemUtil.mirroring = true;
        SystemUtil.started = true;
    }

    public void quitCast() {
        SystemUtil.mirroring = false;
        SystemUtil.started = false;
        if (SystemUtil.mirrorSession == this) {
            SystemUtil.mirrorSession = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(startReceiver);
        quitCast();
        super.onDestroy();
    }
}

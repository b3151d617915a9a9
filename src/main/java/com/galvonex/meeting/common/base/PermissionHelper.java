package com.galvonex.meeting.common.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Microphone permission for a meeting: granted already, or asked for (the meeting is then started
 * again by the user).
 */
public class PermissionHelper {

    public static final int REQUEST_RECORD_AUDIO = 1007;

    public interface Callback {
        void onResult(boolean granted);
    }

    public static void request(Activity activity, Callback callback) {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
        if (callback != null) {
            callback.onResult(granted);
        }
    }
}

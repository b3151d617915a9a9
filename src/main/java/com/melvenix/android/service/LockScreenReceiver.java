package com.melvenix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.push.PushNotifier;

/**
 * Registered by the home screen for screen on/off, user present and the ongoing notification's
 * cancel button. The cancel broadcast removes the app's notifications. The screen events need no
 * work here: the screen going off stops the visible activity, and its onStop/onResume already
 * decide whether the gesture lock shows again.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && MelvenixPushManager.NOTI_CANCEL_BROADCAST.equals(intent.getAction())) {
            PushNotifier.cancelNotifications();
        }
    }
}

package com.melvenix.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Fetches unread counts over HTTP when the IM push link cannot deliver them: once on
 * startService, and every POLL_INTERVAL while a polling schedule is set (startPolling). Logout
 * cancels the schedule.
 */
public class GetUnreadService extends IntentService {

    public static final long POLL_INTERVAL = 5 * 60 * 1000L;

    public GetUnreadService() {
        super("GetUnreadService");
    }

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, GetUnreadService.class));
        } catch (Exception e) {
            // Background start not allowed (app not in foreground): the next poll or push retries.
        }
    }

    public static void startPolling(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + POLL_INTERVAL, POLL_INTERVAL, pollIntent(context));
    }

    public static void cancelSchedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pollIntent(context));
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, GetUnreadService.class));
    }

    private static PendingIntent pollIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, GetUnreadService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RemoteSyncManager.getInstance().syncCompanySettings();
    }
}

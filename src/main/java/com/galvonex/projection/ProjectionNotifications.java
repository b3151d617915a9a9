/*
 * Builds and posts an ongoing, maximum-priority projection notification with a custom layout, and
 * cancels notifications by id. Tapping the layout body opens ProjectionConnectedActivity. Its
 * close button sends a broadcast carrying NOTICE_ID 10, the same id used for notify here and for
 * the cancel in the presenter's stop path.
 */
package com.galvonex.projection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;

public class ProjectionNotifications {
    public static void showProjectionNotification() {
        // Uses the application context, so callers don't need to pass one in.
        Context context = MelvenixApplication.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_notification_type_yzj);
        view.setTextViewText(R.id.title_tv, SystemUtils.getString2(R.string.yzj_projection_helper));
        // Reads the device name from getInstance().getDevice(), so this must run only once getDevice() returns a device.
        view.setTextViewText(R.id.content_tv, SystemUtils.getString2(R.string.has_connect) + com.hpplay.link.LinkManager.getInstance().getDevice().getDeviceName());
        view.setTextViewText(R.id.tv_close, SystemUtils.getString2(R.string.disconnect_projection));
        view.setImageViewResource(R.id.icon_iv, R.drawable.app_icon);
        // Request codes 101 and 102 keep the two pending intents distinct. FLAG_UPDATE_CURRENT
        // refreshes the extras of one that already exists.
        view.setOnClickPendingIntent(R.id.notice_view_type_0,
                PendingIntent.getActivity(context, 101,
                        new Intent(context, ProjectionConnectedActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        Intent intent = new Intent("com.galvonex.PROJECTION_BROADCAST");
        intent.putExtra("NOTICE_ID", 10);
        view.setOnClickPendingIntent(R.id.tv_close, PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setSmallIcon(R.drawable.notify_small_icon);

        Notification notification = builder.build();

        // On API 16 and later the notification is built again, and the same RemoteViews also
        // serves as the expanded view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
            notification.bigContentView = view;
        }

        // Set on every API level, replacing the builder's default collapsed layout.
        notification.contentView = view;

        NotificationManager mNManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id 10 replaces any earlier projection notification instead of
        // adding a second one.
        if (mNManager != null)
            mNManager.notify(10, notification);
    }


    /**
     * Does nothing when the notification service is unavailable. Cancelling an id that has nothing
     * posted has no effect.
     */
    public static void clearNotification(Context context, int noticeid) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancel(noticeid);
        }
    }
}

/*
 * Builds and posts status-bar notifications through one lazily fetched system NotificationManager:
 * a generic alert, per-message chat and invite alerts, and a persistent shortcut bar. The two
 * message alerts share SessionConfig.syncTimestamp as a throttle. Each call records the current
 * time, and a call that comes within 1000 ms of the previous one is posted with no sound or
 * vibration. Per-message alerts use messageCount as their notification id, the generic alert uses
 * Integer.MAX_VALUE and the shortcut bar uses 88888. cancelNotifications removes only the last
 * two. Tapping a message alert opens HomeMainFragmentActivity with the PushMessage attached as an
 * extra.
 */
package com.melvenix.android.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;

public class PushNotifier {

    /**
     * Set by getNotificationManager on first use and kept in a static field, so every method posts
     * and cancels through the same instance.
     */
    private static NotificationManager notificationManager;

    /**
     * Asks the application context for the service, not a caller's context, so the cached manager
     * is not tied to an activity. There is no locking: two threads making the first call at once
     * may each fetch the service.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) EContactApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * cancel the notification list
     */
    public static void cancelNotifications() {
        // These ids are the ones used by showOngoingStatusNotification and
        // showStatusBarNotification. Alerts posted under a messageCount id are not cancelled here.
        getNotificationManager().cancel(88888);
        getNotificationManager().cancel(Integer.MAX_VALUE);
    }

    /**
     * Posts under the fixed id Integer.MAX_VALUE, so each call replaces the alert left by the
     * previous call. inicon is decoded to a bitmap and shown as the large icon.
     */
    public static void showStatusBarNotification(Context context, int inicon,
                                                 String notifyText, Intent intent, Uri sound) {

        // Uses request code 0 with FLAG_UPDATE_CURRENT. A later call whose intent matches an
        // earlier one by action, data and component updates that PendingIntent's extras instead of
        // creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        // The builder starts with vibration only and no sound. The branch below chooses the sound.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), inicon))
                .setSmallIcon(R.drawable.notify_small_icon)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(null)
                .setTicker(notifyText)
                .setContentTitle(context.getString(R.string.push_content))
                .setContentText(notifyText)
                .setContentIntent(contentIntent);
        // A given sound replaces the silence. With null, the defaults are widened to include the
        // system sound, and the default notification tone is also set explicitly.
        if (sound != null) {
            mBuilder.setSound(sound);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            mBuilder.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        Notification notification = mBuilder.build();
        getNotificationManager().notify(Integer.MAX_VALUE, notification);
    }

    public static void notifyMessage(Context context, PushMessage message,
                                     int messageCount, boolean userCurrent) {
        notifyMessageWithSound(context, message, messageCount, userCurrent, true);
    }

    public static void notifyMessageWithSound(Context context,
                                              PushMessage message, int messageCount, boolean userCurrent,
                                              boolean checkChat) {
        // Returns early when the chat screen is on top and shows this message's group; passing
        // checkChat false always posts. When the first two tests pass, message.groupId must be
        // non-null, or equals throws.
        if (checkChat && IntentHelper.isChatTopActivity(context)
                && message.groupId.equals(UserPrefs.getCurrentGroupId())) {
            return;
        }
        // Reads the previous alert time, then stores the new one before building. The throttle
        // below therefore compares against the last call of either message method. For example,
        // calls at 10000 ms and 10600 ms differ by 600, so the second is silent; a third call at
        // 11700 ms is compared with 10600, differs by 1100, and gets sound again.
        long currentTime = System.currentTimeMillis();
        long temp = SessionConfig.syncTimestamp;
        SessionConfig.syncTimestamp = currentTime;
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data URI has the scheme "emp" followed by ServerConfig.clientId. Together with the
        // component and extras, it forms the intent handed to the PendingIntent.
        intent.setData(Uri.parse("emp" + ServerConfig.clientId
                + "://embeded"));
        intent.putExtras(new Bundle());

        // Using messageCount as the request code gives each count its own PendingIntent, so older
        // notifications keep their own message extra. Reusing a count replaces both that
        // PendingIntent's extras and the visible notification with that id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, messageCount,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        // Falls back to the app's launcher icon when looking up the drawable gives null.
        int smallIcon = R.drawable.notify_small_icon;
        if (context.getResources().getDrawable(smallIcon) == null) {
            smallIcon = context.getApplicationInfo().icon;
        }
        // The starting alert plays the default tone and vibrates 250 ms with no delay. The light
        // is green, on for 300 ms and off for 1000 ms.
        mBuilder.setLargeIcon((message.isXTMessage()) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon) : BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon))
                .setSmallIcon(smallIcon).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[]{0, 250})
                .setLights(0xFF00FF00, 300, 1000).setTicker(message.content)
                .setContentTitle(context.getString(R.string.push_content))
                .setContentText(message.content).setContentIntent(contentIntent);
        // Outside the 1000 ms window, user preferences apply only while the app is in the
        // foreground; in the background the defaults above stand. If both voice and vibration are
        // off, the alert is silent. If only vibration is off, it plays the tone only. If only
        // voice is off, it vibrates only. If both are on, no branch runs.
        if (currentTime - temp > 1000) {
            if (IntentHelper.isAppTopActivity(context)) {
                if (!UserPrefs.isNotifyVoice() && !UserPrefs.isNotifyVibration()) {
                    // The pattern {0, 0} means no delay and a zero-length pulse, which gives no
                    // vibration.
                    mBuilder.setVibrate(new long[]{0, 0});
                    mBuilder.setSound(null);
                } else if (!UserPrefs.isNotifyVibration()) {
                    mBuilder.setVibrate(new long[]{0, 0});
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else if (!UserPrefs.isNotifyVoice()) {
                    mBuilder.setSound(null);
                    mBuilder.setVibrate(new long[]{0, 250});
                }
            }
        } else {
            // 间隔内，只截断震动和声音
            mBuilder.setVibrate(new long[]{0, 0});
            mBuilder.setSound(null);
        }
        Notification notification = mBuilder.build();
        // Posting under messageCount replaces any visible notification that already has the same
        // id.
        getNotificationManager().notify(messageCount, notification);
    }

    /**
     * Follows the same flow as notifyMessageWithSound, with the same shared throttle timestamp and
     * preference handling. It uses the invite drawable as both icons and has no fallback for the
     * small icon.
     */
    public static void notifyInviteMessage(Context context, PushMessage message, int messageCount, boolean userCurrent, boolean checkChat) {
        if (checkChat && IntentHelper.isChatTopActivity(context)
                && message.groupId.equals(UserPrefs.getCurrentGroupId())) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long temp = SessionConfig.syncTimestamp;
        SessionConfig.syncTimestamp = currentTime;

        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("emp" + ServerConfig.clientId + "://embeded"));
        intent.putExtras(new Bundle());

        PendingIntent contentIntent = PendingIntent.getActivity(context, messageCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.invite_btn_know_normal))
                .setSmallIcon(R.drawable.invite_btn_know_normal)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[]{0, 250})
                .setLights(0xFF00FF00, 300, 1000).setTicker(message.content)
                .setContentTitle(context.getString(R.string.push_content))
                .setContentText(message.content).setContentIntent(contentIntent);
        if (currentTime - temp > 1000) {
            if (IntentHelper.isAppTopActivity(context)) {
                if (!UserPrefs.isNotifyVoice() && !UserPrefs.isNotifyVibration()) {
                    mBuilder.setVibrate(new long[]{0, 0});
                    mBuilder.setSound(null);
                } else if (!UserPrefs.isNotifyVibration()) {
                    mBuilder.setVibrate(new long[]{0, 0});
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else if (!UserPrefs.isNotifyVoice()) {
                    mBuilder.setSound(null);
                    mBuilder.setVibrate(new long[]{0, 250});
                }
            }
        } else {
            // 间隔内，只截断震动和声音
            mBuilder.setVibrate(new long[]{0, 0});
            mBuilder.setSound(null);
        }
        Notification notification = mBuilder.build();
        getNotificationManager().notify(messageCount, notification);
    }

    /**
     * Posts the persistent shortcut bar under id 88888, replacing any earlier one. It returns
     * early if the user has turned the status icon off or SessionConfig.isPending is set.
     */
    public static void showOngoingStatusNotification(Context context,
                                                     Intent intent) {
        int iconId = R.drawable.notify_small_icon;

        // All five button PendingIntents share request code 0. They stay distinct because four
        // target different activities and one is a broadcast with its own action.
        final int requestId = 0;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (!UserPrefs.isEnableShowIconStatus()) {
            return;
        }
        if (SessionConfig.isPending) {
            return;
        }
        Intent imsignIntent = new Intent();
        imsignIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        imsignIntent.setClass(context, MobileCheckInActivity.class);
        PendingIntent imsignPI = PendingIntent.getActivity(context, requestId,
                imsignIntent, flag);

        Intent qrscanIntent = new Intent();
        qrscanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        qrscanIntent.setClass(context, CameraFetureBizActivity.class);
        qrscanIntent.putExtra("mode_tag", 0);
        PendingIntent qrscanPI = PendingIntent.getActivity(context, requestId,
                qrscanIntent, flag);

        Intent namecardIntent = new Intent();
        namecardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        namecardIntent.putExtra("intent_is_from_person_qrcode", true);
        namecardIntent.setClass(context, GroupQRCodeActivity.class);
        PendingIntent namecardPI = PendingIntent.getActivity(context,
                requestId, namecardIntent, flag);

        Intent searchIntent = new Intent();
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.setClass(context, SearchMainActivity.class);
        PendingIntent searchPI = PendingIntent.getActivity(context, requestId,
                searchIntent, flag);

        Intent cancelIntent = new Intent();
        // The cancel button sends this broadcast action instead of opening an activity.
        cancelIntent.setAction("com.melvenix.client.notify.cancel.broadcast");
        PendingIntent cancelPI = PendingIntent.getBroadcast(context, requestId,
                cancelIntent, flag);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        // The custom layout wires each button view id to one PendingIntent. im_status_todo opens
        // the camera scanner and im_status_message opens the QR card screen.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.fag_notification_status);
        remoteViews.setOnClickPendingIntent(R.id.im_status_sign, imsignPI);
        remoteViews.setOnClickPendingIntent(R.id.im_status_todo, qrscanPI);
        remoteViews.setOnClickPendingIntent(R.id.im_status_message, namecardPI);
        remoteViews.setOnClickPendingIntent(R.id.im_status_search, searchPI);
        remoteViews.setOnClickPendingIntent(R.id.im_status_cancel, cancelPI);

        if (context.getResources().getDrawable(iconId) == null) {
            iconId = context.getApplicationInfo().icon;
        }
        // setOngoing stops the user from swiping the bar away. Defaults of 0 and a null sound keep
        // repeated posts silent. The title reads CurrentUser.get().name, so a current user must
        // exist.
        mBuilder.setSmallIcon(iconId).setDefaults(0).setOngoing(true)
                .setSound(null).setContentTitle(CurrentUser.get().name)
                .setContentText(context.getString(R.string.status_notification_content))
                .setContentIntent(contentIntent).setContent(remoteViews);
        Notification notification = mBuilder.build();

        getNotificationManager().notify(88888, notification);
    }
}

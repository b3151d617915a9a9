package com.melvenix.android.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.cache.Cache;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aPushForANewMessageShowsANotificationWhoseTapOpensThatChat() throws Exception {
        ImTestSession session = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> Cache.loadGroup("g-alice-bob") != null, 30000);

        new XiaoMiMessageReceiver().dispatchPassThroughMessage(session.app, 256,
                "{\"content\":\"Bob Li: lunch at noon?\",\"t\":\"2\",\"groupId\":\"g-alice-bob\"}", "push-1");

        NotificationManager manager = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob Li: lunch at noon?", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeMainFragmentActivity.class.getName(), tap.getComponent().getClassName());
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, tap).setup().get();
        Intent[] chat = new Intent[1];
        ImTestSession.waitFor(() -> (chat[0] = shadowOf(home).getNextStartedActivity()) != null
                && ChatActivity.class.getName().equals(chat[0].getComponent().getClassName()), 30000);
        assertEquals("g-alice-bob", chat[0].getStringExtra("groupId"));
    }
}

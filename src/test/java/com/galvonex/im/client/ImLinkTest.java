package com.galvonex.im.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import stubserver.ImSocket;

@RunWith(RobolectricTestRunner.class)
public class ImLinkTest {

    @Test
    public void theLinkSyncsTheConversationsAndANewMessageFromTheOtherMember() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null, 30000);
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null).lastMsgContent.contains("Great, ping")
                && GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        ChatGroup bob = GroupCacheDao.loadGroup("g-alice-bob", null);
        assertEquals("Bob Li", bob.groupName);
        assertEquals(1, bob.unreadCount);
        assertTrue(bob.lastMsgContent, bob.lastMsgContent.contains("Great, ping me with any questions."));
        assertNotNull(bob.lastMsgSendTime);
        ChatGroup sales = GroupCacheDao.loadGroup("g-sales", null);
        assertEquals("Sales Team", sales.groupName);
        assertTrue(sales.lastMsgContent, sales.lastMsgContent.contains("The weekly meeting moves to Friday."));

        String answer = s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u1\",\"content\":\"Are you free at three?\",\"msgType\":2,\"clientMsgId\":\"b-1\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        ImTestSession.waitFor(() -> {
            ChatGroup g = GroupCacheDao.loadGroup("g-alice-bob", null);
            return g.lastMsgContent != null && g.lastMsgContent.contains("Are you free at three?");
        }, 30000);
        assertEquals(2, GroupCacheDao.loadGroup("g-alice-bob", null).unreadCount);
    }

    @Test
    public void aDroppedSocketReconnectsByTheConnectorsRetryAndAPushAfterArrives() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> s.server.lastLog("websocket open") != null
                && GroupCacheDao.loadGroup("g-alice-bob", null) != null, 30000);
        int opens = count(s, "websocket open");

        // the stand-in drops the socket: the connector sets its retry alarm, which brings a new socket
        ImSocket.dropAll();
        AlarmManager alarms = (AlarmManager) s.app.getSystemService(Context.ALARM_SERVICE);
        ImTestSession.waitFor(() -> retry(alarms) != null, 30000, Duration.ofMillis(20));
        ShadowAlarmManager.ScheduledAlarm alarm = retry(alarms);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        alarm.operation.send();
        ImTestSession.waitFor(() -> count(s, "websocket open") > opens, 30000, Duration.ofMillis(20));

        s.requestAs("13800000002", "/xuntong/ecLite/convers/send.action",
                "{\"toUserId\":\"u1\",\"content\":\"Still there?\",\"msgType\":2}");
        ImTestSession.waitFor(() -> {
            ChatGroup g = GroupCacheDao.loadGroup("g-alice-bob", null);
            return g.lastMsgContent != null && g.lastMsgContent.contains("Still there?");
        }, 30000);
    }

    /** The push's connect retry among the scheduled alarms, or null. */
    private static ShadowAlarmManager.ScheduledAlarm retry(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.melvenix.android.push.action.connet_delay".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private static int count(ImTestSession s, String prefix) {
        int n = 0;
        synchronized (s.server.log) {
            for (String line : s.server.log) {
                if (line.startsWith(prefix)) {
                    n++;
                }
            }
        }
        return n;
    }
}

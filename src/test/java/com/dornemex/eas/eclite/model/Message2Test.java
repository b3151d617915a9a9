package com.dornemex.eas.eclite.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class Message2Test {

    private static Message2 ownMessageSentMinutesAgo(int minutes) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Message2 m = new Message2();
        m.direction = 1;
        m.sendTime = f.format(new Date(System.currentTimeMillis() - minutes * 60000L));
        return m;
    }

    @Test
    public void ownRecentMessagesCanBeWithdrawnWithinTheWindowOnly() {
        assertTrue(ownMessageSentMinutesAgo(1).ifMsgCanWithdraw(30));
        assertFalse(ownMessageSentMinutesAgo(31).ifMsgCanWithdraw(30));
    }

    @Test
    public void anotherMembersMessageOrAnUnreadableTimeCannotBeWithdrawn() {
        Message2 theirs = ownMessageSentMinutesAgo(1);
        theirs.direction = 0;
        assertFalse(theirs.ifMsgCanWithdraw(30));
        Message2 noTime = ownMessageSentMinutesAgo(1);
        noTime.sendTime = "";
        assertFalse(noTime.ifMsgCanWithdraw(30));
    }
}

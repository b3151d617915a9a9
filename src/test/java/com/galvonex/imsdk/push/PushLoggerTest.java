package com.galvonex.imsdk.push;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushLoggerTest {

    @Test
    public void reconnectsBackOffFromOneSecondToTwoMinutes() {
        assertEquals(1, PushLogger.getRetryDelay(0));
        assertEquals(1, PushLogger.getRetryDelay(1));
        assertEquals(10, PushLogger.getRetryDelay(2));
        assertEquals(30, PushLogger.getRetryDelay(3));
        assertEquals(60, PushLogger.getRetryDelay(4));
        assertEquals(120, PushLogger.getRetryDelay(5));
        assertEquals(120, PushLogger.getRetryDelay(9));
    }
}

package com.galvonex.meeting.video.helper;

import com.galvonex.meeting.common.notification.MeetingNotifier;

/**
 * Handles the "livestream" system push: a live room was started, changed or ended.
 */
public class VideoLiveStreamHelper {

    /**
     * The active meetings bar is fetched again, so it shows or drops the room.
     */
    public static void onLiveStreamEvent(String yzjRoomId, int event, boolean muteRing) {
        MeetingNotifier.notifyActiveMeetings();
    }
}

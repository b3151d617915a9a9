package com.galvonex.meeting.common.base;

import java.util.List;

/**
 * The meeting screen as its activity drives it: meeting data loaded, ready, paused, exit asked,
 * and people invited.
 */
public interface MeetingView {

    void onMeetingInfoLoaded();

    void onMeetingReady();

    void onMeetingPause();

    void onExitClicked();

    void onInvitedUsers(List<String> ids);
}

/*
 * Row model pairing a meeting member with a video status that starts as STATUS_VIDEO_REQUEST and
 * changes only through setStatus; its item type is fixed at 10.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.bean.VideoStatus;

/**
 * 视频会议成员
 */
public class VideoStatusMemberItem extends BaseItem {
    private MeetingMember member;
    private VideoStatus status;

    public VideoStatusMemberItem(MeetingMember member) {
        this.member = member;
        this.status = VideoStatus.STATUS_VIDEO_REQUEST;
    }

    public VideoStatus getStatus() {
        return status;
    }

    public MeetingMember getMember() {
        return member;
    }

    public void setStatus(VideoStatus status) {
        this.status = status;
    }

    @Override
    public int getItemType() {
        return 10;
    }
}

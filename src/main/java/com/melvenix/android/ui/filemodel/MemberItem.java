/*
 * Row model holding one meeting member and no other state; its item type is the fixed code 11.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.common.member.MeetingMember;

/**
 * 会议成员
 */
public class MemberItem extends BaseItem{

    private MeetingMember member;

    public MemberItem(MeetingMember member) {
        super();
        this.member = member;
    }

    public MeetingMember getMember() {
        return member;
    }

    @Override
    public int getItemType() {
        return 11;
    }
}

/*
 * Row model pairing a meeting member with a checked flag that starts false; its item type is fixed
 * at 14.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.common.member.MeetingMember;

public class CheckableMemberItem extends BaseItem{
    private MeetingMember member;

    private boolean mChecked = false;

    public CheckableMemberItem(MeetingMember member) {
        super();
        this.member = member;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public MeetingMember getMember() {
        return member;
    }

    @Override
    public int getItemType() {
        return 14;
    }

    /**
     * Stores the flag as given; nothing here limits how many members may be checked.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}

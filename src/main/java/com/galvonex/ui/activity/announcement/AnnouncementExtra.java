/*
 * Carries a flagged state, a group id and a notice id between Android components as a Parcelable.
 * The popup window passes it along as an intent extra.
 */
package com.galvonex.ui.activity.announcement;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnouncementExtra implements Parcelable {
    private boolean flagged;

    private String groupId;

    private String noticeId;

    public AnnouncementExtra() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: the flag as an int of 1
     * or 0, then groupId, then noticeId. If the two orders drift apart, the restored fields come
     * back shifted or wrong.
     */
    private AnnouncementExtra(Parcel in) {
        flagged = in.readInt() == 1;
        groupId = in.readString();
        noticeId = in.readString();
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getNoticeId() {
        return noticeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as an int, 1 for true and 0 for false, which the constructor
        // reverses.
        dest.writeInt(flagged ? 1 : 0);
        dest.writeString(groupId);
        dest.writeString(noticeId);
    }

    /**
     * Android uses this static creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<AnnouncementExtra> CREATOR = new Creator<AnnouncementExtra>() {
        @Override
        public AnnouncementExtra createFromParcel(Parcel in) {
            return new AnnouncementExtra(in);
        }

        @Override
        public AnnouncementExtra[] newArray(int size) {
            return new AnnouncementExtra[size];
        }
    };
}

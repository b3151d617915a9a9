package com.galvonex.utils;

/**
 * Keeps the update time of the server's notice dialog, as the "notice_dialog" system message
 * announces it.
 */
public final class NoticeDialogHelper {

    private static final NoticeDialogHelper INSTANCE = new NoticeDialogHelper();

    private volatile long noticeUpdateTime;

    private NoticeDialogHelper() {
    }

    public static NoticeDialogHelper getInstance() {
        return INSTANCE;
    }

    public void setNoticeUpdateTime(long updateTime) {
        noticeUpdateTime = updateTime;
    }

    public long getNoticeUpdateTime() {
        return noticeUpdateTime;
    }
}

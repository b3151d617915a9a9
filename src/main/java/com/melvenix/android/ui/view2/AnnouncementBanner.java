package com.melvenix.android.ui.view2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.galvonex.domain.DynamicMessage;

/**
 * Banner over the chat with the group's cached announcement. It is shown once: refreshForGroup
 * shows a present, not deleted announcement only while the banner has not been shown yet;
 * setShown(false) lets the next refresh show it again.
 */
public class AnnouncementBanner extends TextView {

    private boolean shown = false;

    public AnnouncementBanner(Context context) {
        super(context);
    }

    public AnnouncementBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void refreshForGroup(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            setVisibility(View.GONE);
            return;
        }
        // The cache is a database read, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DynamicMessage announcement = ChatTopCacheItem.getAnnouncement(groupId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        bindAnnouncement(announcement);
                    }
                });
            }
        }).start();
    }

    private void bindAnnouncement(DynamicMessage announcement) {
        if (announcement == null || announcement.isDeleted()) {
            setVisibility(View.GONE);
            return;
        }
        if (shown) {
            return;
        }
        String text = !TextUtils.isEmpty(announcement.getPrimaryContent())
                ? announcement.getPrimaryContent() : announcement.getContent();
        setText(text);
        setVisibility(View.VISIBLE);
        shown = true;
    }
}

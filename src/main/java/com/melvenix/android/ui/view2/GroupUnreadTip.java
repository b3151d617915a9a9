package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;

/**
 * Bar at the top of the chat telling how many messages are unread in all chats (the total the
 * conversation list keeps in SessionConfig). A drag down in the chat shows it, a drag up hides it.
 */
public class GroupUnreadTip extends TextView {

    public GroupUnreadTip(Context context) {
        super(context);
    }

    public GroupUnreadTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show(boolean animate) {
        if (isShowing()) {
            return;
        }
        setVisibility(View.VISIBLE);
        if (animate) {
            setTranslationY(-getHeight());
            animate().translationY(0).setDuration(200).start();
        }
    }

    public void hide(boolean animate) {
        if (!isShowing()) {
            return;
        }
        if (animate) {
            animate().translationY(-getHeight()).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    setTranslationY(0);
                }
            }).start();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void slideDown(boolean animate) {
        show(animate);
    }

    public void slideUp(boolean animate) {
        hide(animate);
    }

    /**
     * Re-reads the unread total. Without unread messages the bar is hidden; with some it shows the
     * count, and is shown too when showNow is set.
     */
    public void requestUnreadCount(boolean showNow) {
        long count = SessionConfig.getLastSyncTime();
        if (count <= 0) {
            hide(false);
            return;
        }
        setText(getResources().getString(R.string.group_unread_tip_count, (int) count));
        if (showNow) {
            show(true);
        }
    }
}

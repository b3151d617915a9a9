package com.melvenix.android.ui.view2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;

/**
 * Bar under the chat title that shows the first unread message mentioning the user. A tap on the
 * text reports the message as selected (the chat jumps to it); a tap on the text or on the close
 * button then reports it as updated (handled) and closes the bar.
 */
public class MentionPopup extends PopupWindow {

    private final Activity activity;
    private final TextView textView;
    private Message2 message;

    public MentionPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.chat_mention_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        textView = (TextView) getContentView().findViewById(R.id.mention_popup_text);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /** Dismisses popup when there is one; null is ignored. */
    public static void dismissMention(MentionPopup popup) {
        if (popup != null) {
            popup.dismissPopup();
        }
    }

    public Message2 getMessage() {
        return message;
    }

    public void setMessage(Message2 message) {
        this.message = message;
    }

    public void dismissPopup() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException ignored) {
                // The window was already detached with its activity.
            }
        }
    }

    public void showMention(final Message2 mention, final MessageActionListener listener) {
        if (mention == null || activity.isFinishing()) {
            return;
        }
        message = mention;
        String name = mention.nickname == null ? "" : mention.nickname;
        String content = mention.content == null ? "" : mention.content;
        textView.setText(name.length() > 0 ? name + ": " + content : content);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                if (listener != null) {
                    listener.onMessageSelected(mention);
                    listener.onMessageUpdated(mention);
                }
            }
        });
        getContentView().findViewById(R.id.mention_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                if (listener != null) {
                    listener.onMessageUpdated(mention);
                }
            }
        });
        final View anchor = activity.getWindow().getDecorView();
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || anchor.getWindowToken() == null || message != mention) {
                    return;
                }
                // Shown right under the title bar, or at the top of the content without one.
                int y = 0;
                View titleBar = activity.findViewById(R.id.titlebar);
                View base = titleBar != null ? titleBar : activity.findViewById(android.R.id.content);
                if (base != null) {
                    int[] location = new int[2];
                    base.getLocationInWindow(location);
                    y = location[1] + (titleBar != null ? titleBar.getHeight() : 0);
                }
                showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
            }
        });
    }
}

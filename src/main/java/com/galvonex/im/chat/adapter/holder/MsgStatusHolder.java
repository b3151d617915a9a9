package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;

/**
 * The send state beside an own message: a progress while it is sent (status 3), a failure mark
 * for status 5, and how many members have not read it yet.
 */
public class MsgStatusHolder {

    private Activity activity;
    private View sendingView;
    private View failedView;
    private TextView unreadView;

    public MsgStatusHolder(Activity activity, View view) {
        this.activity = activity;
        sendingView = view.findViewById(R.id.chatting_msg_item_sending);
        failedView = view.findViewById(R.id.chatting_msg_item_send_failed);
        unreadView = (TextView) view.findViewById(R.id.chatting_msg_item_unread);
    }

    public void bind(Message2 message, ChatItemCallback callback) {
        boolean own = message != null && !message.isLeftShow();
        boolean failed = own && message.status == 5;
        boolean sending = own && message.status == 3;
        if (sendingView != null) {
            sendingView.setVisibility(sending ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
            failedView.setTag(message);
        }
        if (unreadView != null) {
            boolean showUnread = own && !sending && !failed && message.unReadUserCount > 0;
            unreadView.setVisibility(showUnread ? View.VISIBLE : View.GONE);
            if (showUnread) {
                unreadView.setText(activity.getString(R.string.chat_msg_unread_count, message.unReadUserCount));
            }
        }
    }
}

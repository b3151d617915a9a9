/*
 * Shows a fallback row for a message of an unrecognized type by formatting msg.content into the
 * chat_message_type_unkonw string, and reports taps to the UnknownMsgListener without passing the
 * message.
 */
package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.UnknownMsgListeners;

public class UnknownMsgHolder extends BaseViewHolder {
    private TextView contentText;
    private Activity activity;
    private UnknownMsgListeners.UnknownMsgListener listener;

    public UnknownMsgHolder(Activity activity, View itemView, UnknownMsgListeners.UnknownMsgListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        contentText = (TextView) itemView.findViewById(R.id.chatting_msg_item_tv_content);
    }

    public void bindData(Message2 msg) {
        // msg.content is a format argument to the string resource, so where it appears depends on
        // that resource's placeholder.
        contentText.setText(activity.getResources().getString(R.string.chat_message_type_unkonw, msg.content));
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }
}

/*
 * Shows or hides the multi-select check mark on a chat row and forwards its taps. bindCheck hides
 * the mark, shows it only in select mode for message types other than 0, 9 and -1, picks the
 * checked or unchecked image by whether the selected set contains the message, and attaches the
 * message as the tag for the shared click listener.
 */
package com.galvonex.im.chat.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;

public class SelectCheckHolder {

    private ImageView checkBox;

    public SelectCheckHolder(View itemView) {
        checkBox = (ImageView) itemView.findViewById(R.id.chatting_msg_item_check);
    }

    public void bindCheck(Message2 message, final ChatItemCallback callback) {
        checkBox.setVisibility(View.GONE);
        if (message != null && callback != null) {
            if (callback.selectMode
                    && message.msgType != 0
                    && message.msgType != 9
                    && message.msgType != -1) {
                checkBox.setVisibility(View.VISIBLE);
                // With no selected set the image is left unchanged, so a reused row can keep the
                // previous row's checked state.
                if (callback.selectedMessages != null) {
                    checkBox.setImageResource(callback.selectedMessages.contains(message)
                            ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                }
            }
            // The tag and listener are attached whether or not the mark is visible, as long as
            // message and callback are non-null.
            checkBox.setTag(message);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null && callback.checkClickListener != null) {
                        callback.checkClickListener.onClick(v);
                    }
                }
            });
        }
    }
}

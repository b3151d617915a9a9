package com.galvonex.im.chat.adapter.listener;

import android.view.View;
import com.galvonex.im.chat.entity.TextMsg;

public class TracelessMsgListeners {

    /**
     * Clicks in a text or reply message: links, phone numbers, mail addresses, mentions, topics, the reply header and double taps.
     */
    public interface TracelessMsgListener {
        void onLinkClick(String url);
        void onPhoneClick(String phoneNumber, String name);
        void onEmailClick(String email);
        void onTimeClick(TextMsg msg, View view);
        void onReplyClick(String msgId, boolean isReplyText);
        void onContentDoubleClick(String text);
        void onBodyClick(TextMsg msg, View view);
        void onDoubleClickText(String text);
        void onHashtagClick(String keyWord);
        void onJumpClick(String replyMsgId, boolean isReplyText);
        void onMentionClick(String userId);
        void onTopicClick(String topicId, String topicName);
    }
}

package com.galvonex.ui.common;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;

/**
 * Builds the last-message summary stored with a chat group.
 */
public class GroupMsgContentHelper {

    /**
     * The summary of the group's loaded last message, or the stored summary when none is loaded.
     * With withSender, the sender's nickname goes in front.
     */
    public static String getLastMsgContent(ChatGroup group, boolean withSender) {
        Message2 msg = group.lastMsg;
        if (msg == null) {
            return group.lastMsgContent;
        }
        String content = msg.getMsgContentForShowing();
        if (content == null) {
            content = "";
        }
        if (withSender && !TextUtils.isEmpty(msg.nickname)) {
            content = msg.nickname + ": " + content;
        }
        return content;
    }
}

/*
 * Same send-message task, with the annotation pointing at a private-network IP address; the path
 * and settings match its siblings, and all behaviour comes from SendMsgTask.
 */
package com.galvonex.imsdk.mars.sendmsg;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.imsdk.mars.util.MarsTask;

@MarsTask(longLink = true, secure = true, priority = 2, host = "172.20.176.113", path = "/send_msg")
public class SendMsgTaskLanHost extends SendMsgTask {
    public SendMsgTaskLanHost(String groupId, String userId, ChatMessage msg, ResultCallback<SentMessage> callback) {
        super(groupId, userId, msg, callback);
    }
}

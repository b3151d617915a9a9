/*
 * Binds the send-message task to a secure long-link connection on a named host with the /send_msg
 * path; request building and response handling all come from SendMsgTask.
 */
package com.galvonex.imsdk.mars.sendmsg;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.imsdk.mars.util.MarsTask;

@MarsTask(longLink = true, secure = true, priority = 2, host = "chat-gateway.example", path = "/send_msg")
public class SendMsgTaskEntryHost extends SendMsgTask {
    public SendMsgTaskEntryHost(String groupId, String userId, ChatMessage msg,
                               ResultCallback<SentMessage> callback) {
        super(groupId, userId, msg, callback);
    }
}

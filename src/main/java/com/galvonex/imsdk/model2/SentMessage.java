/*
 * Result of sending one chat message: the server-assigned group, client and message ids, send time
 * and sequence number, plus the local ChatMessage that was sent. SendMessageTask builds it; on
 * failure only msg, groupId and the inherited error fields are set.
 */
package com.galvonex.imsdk.model2;

import com.galvonex.imsdk.model.ChatMessage;

public class SentMessage extends BaseResponse {

    private String groupId;//发送信息所在群ID

    private String clientMsgId;//消息客户端Id

    private String msgId;//消息Id

    private String sendTime;//发送时间

    private int seqNo;//消息序列号

    /**
     * Set on both success and failure results.
     */
    private ChatMessage msg;

    public int getSeqNo()
    {
        return seqNo;
    }

    public ChatMessage getMsg()
    {
        return msg;
    }

    public String getClientMsgId()
    {
        return clientMsgId;
    }

    public void setMsg(ChatMessage msg)
    {
        this.msg = msg;
    }
    public String getGroupId() {
        return groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSendTime()
    {
        return sendTime;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public void setSendTime(String sendTime)
    {
        this.sendTime = sendTime;
    }

    public void setClientMsgId(String clientMsgId)
    {
        this.clientMsgId = clientMsgId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}

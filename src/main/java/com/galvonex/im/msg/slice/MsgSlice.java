package com.galvonex.im.msg.slice;

import com.dornemex.eas.eclite.model.Message2;

import java.util.List;

/**
 * A run of a chat's messages that is complete locally: from the first (begin) to the last (end)
 * message. MsgSliceDao stores one row a slice; pairKey names the row.
 */
public class MsgSlice {
    public String groupId;
    public String beginMsgId;
    public String beginMsgTime;
    public String endMsgId;
    public String endMsgTime;
    public String pairKey;

    public MsgSlice() {
    }

    /**
     * The slice spanned by a fetched page of messages, oldest first.
     */
    public MsgSlice(List<Message2> msgs, String groupId) {
        this.groupId = groupId;
        if (msgs != null && !msgs.isEmpty()) {
            Message2 first = msgs.get(0);
            Message2 last = msgs.get(msgs.size() - 1);
            beginMsgId = first.msgId;
            beginMsgTime = first.sendTime;
            endMsgId = last.msgId;
            endMsgTime = last.sendTime;
        }
    }
}

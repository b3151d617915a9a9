package com.galvonex.im.chat.adapter.listener;

import com.galvonex.im.chat.entity.MergeMessageWrapper;

public class MergeMsgListeners {

    /**
     * A tap on a merged forward (opens the merged messages).
     */
    public interface MergeMsgListener {
        void onClick(MergeMessageWrapper msg);
    }
}

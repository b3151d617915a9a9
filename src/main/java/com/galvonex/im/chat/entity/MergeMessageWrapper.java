package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.Message2;

/**
 * A merged forward (msgType 16): the merged messages travel as a file, named by mergeId.
 */
public class MergeMessageWrapper extends FileMessageWrapper {

    public MergeMessageWrapper() {
    }

    public MergeMessageWrapper(Message2 msg) {
        super(msg);
    }

}

/*
 * Preview contract extending ForwardView: takes a back listener, the message items and group
 * origin info.
 */
package com.galvonex.im.forward.contract;

import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.List;

public interface ForwardContentView extends ForwardView{
    void setListener(ForwardBackListener listener);

    void bindData(List<SendMessageItem> messageItemList);

    void setGroupInfo(boolean fromGroup, String groupId);
}

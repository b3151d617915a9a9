/*
 * Expanded-view contract: a back listener plus the messages to display.
 */
package com.galvonex.im.forward.contract;

import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.List;

public interface ForwardDetailView extends ForwardView {
    void setListener(ForwardBackListener listener);
    void bindData(List<SendMessageItem> messageItemList);
}

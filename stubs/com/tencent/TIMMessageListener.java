// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; told of new messages.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}

// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the priority of a message.
package com.tencent;

public enum TIMMessagePriority {
    High, Normal, Low, Lowest
}

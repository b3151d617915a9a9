// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the kinds of group tips.
package com.tencent;

public enum TIMGroupTipsType {
    Join, Quit, Kick, SetAdmin, CancelAdmin, ModifyGroupInfo, ModifyMemberInfo
}

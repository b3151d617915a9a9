// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the result of a role change.
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}

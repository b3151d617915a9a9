// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; told of a member's video.
package com.tencent.ilivesdk.view;

public interface VideoListener {
    void onFirstFrameRecved(int width, int height, int videoSrcType, String identifier);

    void onHasVideo(String identifier, int videoSrcType);

    void onNoVideo(String identifier, int videoSrcType);
}

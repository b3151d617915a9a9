// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; one member's video place: it keeps the member bound to it, and as no
// video arrives it never renders.
package com.tencent.ilivesdk.view;

import android.content.Context;

public class AVVideoView extends BaseVideoView {
    private String identifier;
    private int videoSrcType;
    private int rotate;
    private VideoListener videoListener;

    public AVVideoView(Context context) {
        super(context);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getVideoSrcType() {
        return videoSrcType;
    }

    public void setVideoSrcType(int videoSrcType) {
        this.videoSrcType = videoSrcType;
    }

    public boolean isRendering() {
        return false;
    }

    public boolean hasVideo() {
        return false;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate ? 1 : 0;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }
}

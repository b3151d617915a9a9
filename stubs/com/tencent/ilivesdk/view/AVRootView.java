// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; the frame of the room's video places (ten of them, the first full size).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
    public static final int MAX_VIEW = 10;

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final AVVideoView[] views = new AVVideoView[MAX_VIEW];
    private onSubViewCreatedListener subCreatedListener;
    private int gravity;
    private int subWidth;
    private int subHeight;
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private boolean autoOrientation = true;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX_VIEW; i++) {
            views[i] = new AVVideoView(context);
            addView(views[i], new LayoutParams(i == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
                    i == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : 0));
        }
    }

    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < MAX_VIEW ? views[index] : null;
    }

    /** The index of the view bound to the member's video of this source type, or -1. */
    public int findUserViewIndex(String identifier, int videoSrcType) {
        for (int i = 0; i < MAX_VIEW; i++) {
            if (identifier != null && identifier.equals(views[i].getIdentifier()) && views[i].getVideoSrcType() == videoSrcType) {
                return i;
            }
        }
        return -1;
    }

    /** The first index with no member bound, or -1. */
    public int findValidViewIndex() {
        for (int i = 0; i < MAX_VIEW; i++) {
            if (views[i].getIdentifier() == null) {
                return i;
            }
        }
        return -1;
    }

    public boolean bindIdAndView(int index, int videoSrcType, String identifier) {
        AVVideoView view = getViewByIndex(index);
        if (view == null) {
            return false;
        }
        view.setIdentifier(identifier);
        view.setVideoSrcType(videoSrcType);
        return true;
    }

    public boolean swapVideoView(int indexA, int indexB) {
        AVVideoView a = getViewByIndex(indexA);
        AVVideoView b = getViewByIndex(indexB);
        if (a == null || b == null) {
            return false;
        }
        String id = a.getIdentifier();
        int type = a.getVideoSrcType();
        a.setIdentifier(b.getIdentifier());
        a.setVideoSrcType(b.getVideoSrcType());
        b.setIdentifier(id);
        b.setVideoSrcType(type);
        return true;
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
        if (listener != null) {
            listener.onSubViewCreated();
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubWidth(int width) {
        subWidth = width;
    }

    public void setSubHeight(int height) {
        subHeight = height;
    }

    public void setSubMarginX(int margin) {
        subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        subMarginY = margin;
    }

    public void setSubPadding(int padding) {
        subPadding = padding;
    }

    public void setAutoOrientation(boolean auto) {
        autoOrientation = auto;
    }

    public void onDestory() {
        for (AVVideoView view : views) {
            view.setIdentifier(null);
        }
    }
}

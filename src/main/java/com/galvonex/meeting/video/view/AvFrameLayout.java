package com.galvonex.meeting.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the video views of a live room and tells its listener when its size changes, so the
 * placeholders over the videos are laid out again.
 */
public class AvFrameLayout extends FrameLayout {

    public interface ResizeListener {
        void refreshMasks();
    }

    private ResizeListener resizeListener;

    public AvFrameLayout(Context context) {
        super(context);
    }

    public AvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null && (w != oldw || h != oldh)) {
            resizeListener.refreshMasks();
        }
    }
}

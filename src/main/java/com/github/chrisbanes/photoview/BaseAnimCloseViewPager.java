package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A pager whose current picture can be dragged down to close the viewer: the picture follows the
 * finger and shrinks, the listener is told how far to fade the rest, and a release past a sixth
 * of the height closes while a shorter drag puts the picture back.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    /** Told of a drag-to-close. */
    public interface IAnimClose {
        /** The picture went back into place. */
        void onRestore();

        /** 1 at rest, down to 0 as the picture is dragged away. */
        void onAlphaChange(float alpha);

        /** The picture was dragged far enough: close the viewer. */
        void onClose(View view);
    }

    private static final float MIN_SCALE = 0.5f;

    protected View currentShowView;
    private IAnimClose iAnimClose;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public BaseAnimCloseViewPager(Context context) {
        this(context, null);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setiAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    /** The view of the page on show, the one a drag moves. */
    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (currentShowView != null && ev.getPointerCount() == 1 && dy > touchSlop
                        && Math.abs(dy) > Math.abs(dx) && !currentShowView.canScrollVertically(-1)) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dy > getHeight() / 6f) {
                    if (iAnimClose != null) {
                        iAnimClose.onClose(currentShowView);
                    }
                } else {
                    restore();
                }
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy) {
        if (currentShowView == null || getHeight() == 0) {
            return;
        }
        float progress = Math.max(0f, Math.min(1f, dy / getHeight()));
        float scale = Math.max(MIN_SCALE, 1f - progress);
        currentShowView.setTranslationX(dx);
        currentShowView.setTranslationY(Math.max(0f, dy));
        currentShowView.setScaleX(scale);
        currentShowView.setScaleY(scale);
        if (iAnimClose != null) {
            iAnimClose.onAlphaChange(Math.max(0f, 1f - progress * 2f));
        }
    }

    private void restore() {
        if (currentShowView != null) {
            currentShowView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        if (iAnimClose != null) {
            iAnimClose.onAlphaChange(1f);
            iAnimClose.onRestore();
        }
    }
}

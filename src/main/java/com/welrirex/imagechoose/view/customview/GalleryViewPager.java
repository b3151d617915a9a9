/*
 * A ViewPager that shares drags with an attached TouchImageView, so paging happens only when the
 * image allows it. Each touch event first goes through computeDelta, which records the down point
 * and measures later moves against it. The horizontal delta and the image's pagerCanScroll,
 * onLeftSide and onRightSide flags then decide whether the event reaches the pager's own handling
 * or is declined. onInterceptTouchEvent and onTouchEvent apply the same rules, and with no image
 * attached the pager behaves as a plain ViewPager.
 */
package com.welrirex.imagechoose.view.customview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set from outside; while it is null, every event goes straight to the pager.
     */
    public TouchImageView touchImageView;

    /**
     * Set only on ACTION_DOWN and not moved afterwards, so a delta is the total displacement from
     * the down point: a down at x=300 followed by a move to x=250 gives delta[0] = -50.
     */
    PointF lastTouchPoint;

    // Offset of the first pointer from where it went down; null for other actions.
    private float[] computeDelta(MotionEvent ev) {
        float[] delta = null;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint = new PointF(ev.getX(0), ev.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curTouchPoint = new PointF(ev.getX(0), ev.getY(0));
                delta = new float[]{curTouchPoint.x - lastTouchPoint.x, curTouchPoint.y - lastTouchPoint.y};
                break;
            default:
                break;
        }

        return delta;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_UP is always handed to the pager first, with its result ignored, so the pager can
        // finish any drag it had started even when the checks below decline the event.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            try {
                super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ignored) {

            }
        }

        float[] delta = computeDelta(ev);

        if (touchImageView != null) {
            // When the image reports that the pager may scroll, the event goes to the pager
            // unchanged.
            if (touchImageView.pagerCanScroll()) {
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException ignored) {

                }
            } else {
                // The image is at its right edge and the finger is moving left (negative x delta),
                // so the pager may move toward the next page.
                if (delta != null && touchImageView.onRightSide && delta[0] < 0) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException ignored) {

                    }
                }

                // The mirror case: at the left edge with a rightward drag, the pager may move
                // toward the previous page.
                if (delta != null && touchImageView.onLeftSide && delta[0] > 0) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException ignored) {

                    }
                }

                // A null delta means ACTION_DOWN or another non-move action; at either edge it is
                // passed on so the pager sees the gesture start and can take over later.
                if (delta == null && (touchImageView.onLeftSide || touchImageView.onRightSide)) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (IllegalArgumentException ignored) {

                    }
                }

                // Any other case leaves the drag to the image, and so does an
                // IllegalArgumentException thrown in the branches above.
                return false;
            }
        } else if (touchImageView == null) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ignored) {

            }

            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Applies the same rules as onInterceptTouchEvent, except that caught
        // IllegalArgumentExceptions are printed rather than ignored.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            try {
                super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        float[] delta = computeDelta(ev);

        if (touchImageView != null) {
            if (touchImageView.pagerCanScroll()) {
                try {
                    return super.onTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                if (delta != null && touchImageView.onRightSide && delta[0] < 0) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                if (delta != null && touchImageView.onLeftSide && delta[0] > 0) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                if (delta == null && (touchImageView.onLeftSide || touchImageView.onRightSide)) {
                    try {
                        return super.onTouchEvent(ev);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        } else if (touchImageView == null) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }
}

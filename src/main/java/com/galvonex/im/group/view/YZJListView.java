/*
 * Stretches a header's parent when the list is pulled past its top, and springs the header back on
 * release. overScrollBy grows the parent's height by half of each top-edge overscroll step and
 * moves the header's top margin with it. On up or cancel, onTouchEvent zeroes that height and
 * animates the margin back. Nothing stretches until setYZJRelativeLayout supplies the header.
 */
package com.galvonex.im.group.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvenix.android.util.DensityUtils;

public class YZJListView extends ListView {


    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;
    private Context mContext;

    public YZJListView(Context context) {
        this(context, null);
    }

    public YZJListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Stretching stops once the parent's laid-out height reaches this pixel value, the same
        // dipToPx(170) offset that YZJRelativeLayout.setTopMargin subtracts.
        overScrollThreshold = DensityUtils.dipToPx(context, 170.0F);
    }

    private YZJRelativeLayout headerLayout;

    private int overScrollThreshold;

    private ObjectAnimator resetAnimator;


    /**
     * 回弹
     */
    private void resetHeaderHeight() {
        if (headerLayout == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup) headerLayout.getParent();
        if (parentView == null) {
            return;
        }
        if (parentView.getLayoutParams() == null) {
            return;
        }
        // Only the requested height drops to zero here. getHeight keeps reporting the old height
        // until the next layout pass, and animateHeaderBack uses that for its start value.
        parentView.getLayoutParams().height = 0;
        parentView.requestLayout();

        //reset
        animateHeaderBack();
    }

    private void animateHeaderBack() {
        if (headerLayout == null) {
            return;
        }
        ViewGroup parentView = (ViewGroup) headerLayout.getParent();
        if (parentView == null) {
            return;
        }
        // Runs from old height minus dipToPx(170), the margin left by the pull, to -dipToPx(170),
        // the margin setTopMargin(0) gives. With 340 for the offset and an old height of 200, it
        // runs from -140 to -340 over 300 ms.
        ValueAnimator values = ValueAnimator.ofInt(parentView.getHeight() - DensityUtils.dipToPx(mContext, 170.0F), -DensityUtils.dipToPx(mContext, 170.0F));
        values.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The header's params must be MarginLayoutParams, and setLayoutParams on each
                // frame triggers the relayout that moves it.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                marginLayoutParams.topMargin = value;
                headerLayout.setLayoutParams(marginLayoutParams);

            }

        });
        values.setDuration(300);
        values.setTarget(headerLayout);
        values.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (resetAnimator != null) {
                    if (resetAnimator.isRunning()) {
                        resetAnimator.cancel();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upX = event.getX();
                upY = event.getY();
                // Release and cancel both spring back, so an interrupted gesture does not leave
                // the header stretched.
                resetHeaderHeight();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean res;
        if (headerLayout == null) {
            res = super.overScrollBy(deltaX, deltaY,
                    scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else {
            ViewGroup parentView = (ViewGroup) headerLayout.getParent();

            // The check uses the laid-out height, so the last step can push the parent past the
            // threshold.
            if (parentView.getHeight() < overScrollThreshold) {
                if (isTouchEvent) {

                    //update height
                    if (deltaY < 0) {
                        parentView.getLayoutParams().height += Math.abs(deltaY) / 2;
                        parentView.requestLayout();

                        //dynamic change anchor point
                        headerLayout.setTopMargin(parentView.getLayoutParams().height);

                    }
                }

            }
            res = super.overScrollBy(deltaX, deltaY,
                    scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }


        return res;
    }

    public void setYZJRelativeLayout(YZJRelativeLayout layout) {
        headerLayout = layout;
    }
}

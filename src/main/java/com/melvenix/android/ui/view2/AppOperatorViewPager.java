/*
 * A ViewPager whose swiping can be switched off. While canSlide is false, it neither intercepts
 * nor consumes touches, so events go to its children and parent.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AppOperatorViewPager extends ViewPager {

    private boolean canSlide = true;

    public AppOperatorViewPager(Context context) {
        super(context);
    }

    public AppOperatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When canSlide is false, super is not called, so the ViewPager's drag tracking sees none
        // of these events.
        return canSlide && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canSlide && super.onTouchEvent(event);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }
}

/*
 * Swipe-to-refresh layout whose own touch handling is switched off by the scroll position of a
 * registered ViewGroup.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 下拉刷新控件
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewGroup mViewGroup;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getViewGroup() {
        return this.mViewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a group set, touches are refused while it is scrolled more than 1 pixel down, so
        // the refresh gesture only acts near its top. With no group set, the layout behaves as
        // usual.
        if (mViewGroup != null) {
            if (mViewGroup.getScrollY() > 1) {
                return false;
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.mViewGroup = viewGroup;
    }
}

/*
 * Hides or shows the child of a CoordinatorLayout as content scrolls vertically, handing the
 * animation to a VisibilityController that a subclass must assign before the first nested
 * pre-scroll. Each pre-scroll first calls onContentScrolled so the subclass can configure the
 * controller, then toggles it by scroll direction and current state.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class ByeBurgerBehavior extends CoordinatorLayout.Behavior<View> {
    protected final int mTouchSlop;
    protected VisibilityController visibilityController;
    protected boolean needsModeInit = true;
    protected boolean needsInit = true;

    public ByeBurgerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx,
                                  int dy, int[] consumed) {
        onContentScrolled(child);

        // state 0: hidden, state 1: shown
        if (Math.abs(dy) > 2) {
            // scrolling up
            if (dy < 0) {
                if (visibilityController.getState() == 0) visibilityController.show();
                // scrolling down
            } else if (dy > 0) {
                if (visibilityController.getState() == 1) visibilityController.hide();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    protected abstract void onContentScrolled(View view);
}

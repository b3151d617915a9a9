/*
 * Top title variant: layoutDependsOn attaches a TranslateIndicator to the child once, and the
 * first nested scroll records the child's y and switches to slide-out-up mode, so scrolling down
 * moves the title above the top edge.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class ByeBurgerTitleBehavior extends ByeBurgerBehavior {

    public ByeBurgerTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onContentScrolled(View view) {
        // Runs once, on the first scroll; view is the child passed in by onNestedPreScroll.
        if (needsModeInit) {
            needsModeInit = false;
            visibilityController.setOffset(view.getY());
            visibilityController.setMode(TranslateIndicator.MODE_SLIDE_OUT_UP);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (needsInit) {
            visibilityController = TranslateIndicator.forView(child);
            needsInit = false;
        }

        return super.layoutDependsOn(parent, child, dependency);
    }
}

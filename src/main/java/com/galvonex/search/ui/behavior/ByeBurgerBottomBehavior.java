/*
 * Bottom-bar variant: on the first dependent-view change it builds a TranslateIndicator for its
 * child, records the child's y as offset and picks slide-out-down mode, so scrolling down pushes
 * the bar below its starting position.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class ByeBurgerBottomBehavior extends ByeBurgerBehavior {

    public ByeBurgerBottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Depends on every sibling so that onDependentViewChanged fires, which is where the
        // controller gets created.
        return true;
    }

    @Override
    protected void onContentScrolled(View view) {

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (needsInit) {
            needsInit = false;
            visibilityController = TranslateIndicator.forView(child);
            visibilityController.setOffset(child.getY());
            visibilityController.setMode(TranslateIndicator.MODE_SLIDE_OUT_DOWN);
        }

        return super.onDependentViewChanged(parent, child, dependency);
    }
}

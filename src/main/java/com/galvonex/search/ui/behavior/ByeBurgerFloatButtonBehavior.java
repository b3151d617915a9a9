/*
 * Floating-button variant: the first layoutDependsOn call attaches a ScaleIndicator to the child,
 * so hiding shrinks the button to scale 0 and showing grows it back to 1.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class ByeBurgerFloatButtonBehavior extends ByeBurgerBehavior {

    public ByeBurgerFloatButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The guard means only the first call allocates a controller; later calls reuse it.
        if (needsInit) {
            visibilityController = ScaleIndicator.forView(child);
            needsInit = false;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    protected void onContentScrolled(View view) {

    }

}

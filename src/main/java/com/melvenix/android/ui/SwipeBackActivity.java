/*
 * Wraps the activity in the swipe-back library's layout. The helper is created in onCreate after
 * the parent's setup and finished in onPostCreate, and the swipe edge width is taken from a
 * dimension resource. findViewById also searches the helper, so views it owns can be found through
 * the usual call.
 */
package com.melvenix.android.ui;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * Adds edge-swipe-to-close on top of MelveNixFragmentActivity.
 */
public class SwipeBackActivity extends MelveNixFragmentActivity {
    /**
     * Null until onCreate, so getSwipeBackLayout and setSwipeBackEnabled may only be called after
     * it.
     */
    private SwipeBackActivityHelper swipeBackHelper;


    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnabled(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // The helper is searched only when the normal lookup returns null, so views in the
        // activity's own hierarchy take precedence.
        View v = super.findViewById(id);
        if (v == null)
            v = swipeBackHelper.findViewById(id);
        return (T) v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        // The edge size is set on the layout right after the helper creates it, so the configured
        // width is in place before the first touch.
        swipeBackHelper.getSwipeBackLayout().setEdgeSize(getResources().getDimensionPixelSize(R.dimen.swipbacklayout_edge));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the parent's post-create work so that the helper finishes its setup once the
        // content view exists.
        swipeBackHelper.onPostCreate();
    }
}

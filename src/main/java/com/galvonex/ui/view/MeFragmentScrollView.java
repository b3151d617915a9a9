/*
 * Scroll view that forwards every scroll change, after the platform's own handling, to one
 * optional listener set through setOnScrollChangedListenerCustom.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MeFragmentScrollView extends ScrollView {

    private OnScrollChangedListener scrollListener;

    public MeFragmentScrollView(Context context) {
        super(context);
    }

    public MeFragmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the new and the old scroll offsets unchanged.
        if (null != scrollListener) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 当scrollview 发生滑动时监听回调接口
     *
     * @param scrollListener
     */
    public void setOnScrollChangedListenerCustom(OnScrollChangedListener scrollListener) {
        // A later call replaces the earlier listener, and passing null stops the callbacks.
        this.scrollListener = scrollListener;
    }

    /**
     * 回调接口，监听滑动时view发生的是l, t, oldl, oldt变化
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}

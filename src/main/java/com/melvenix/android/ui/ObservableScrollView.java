/*
 * ScrollView that passes each vertical scroll change to one optional listener, together with a
 * flag giving the direction, after the parent has handled the change.
 */
package com.melvenix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Changes with equal old and new vertical offsets, such as purely horizontal ones, are
            // not reported. Example: moving from 120 to 80 calls onScrolled(120, 80, true), and
            // moving from 80 to 120 passes false.
            if (oldt < t) {
                scrollListener.onScrolled(oldt, t, false);
            } else if (oldt > t) {
                scrollListener.onScrolled(oldt, t, true);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int oldt, int t, boolean isScrollUp);
    }
}

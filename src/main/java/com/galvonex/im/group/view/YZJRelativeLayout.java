/*
 * A RelativeLayout that YZJListView resizes and positions by top margin while the list is pulled.
 */
package com.galvonex.im.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melvenix.android.util.DensityUtils;

public class YZJRelativeLayout extends RelativeLayout {

    private Context context;

    public YZJRelativeLayout(Context context) {
        this(context, null);
    }

    public YZJRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Changes the height in place without setLayoutParams, so requestLayout is what applies it.
     * The params must already exist.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        this.requestLayout();
    }

    public void setTopMargin(int margin) {
        // The margin is the argument minus dipToPx(170), so passing exactly that offset gives 0.
        // The params must be FrameLayout.LayoutParams.
        int minTop = margin - DensityUtils.dipToPx(context, 170.0F);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.setMargins(params.leftMargin, minTop, params.rightMargin, params.bottomMargin);
        this.setLayoutParams(params);
        this.requestLayout();
    }

}

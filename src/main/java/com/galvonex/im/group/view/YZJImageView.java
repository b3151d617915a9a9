/*
 * An ImageView whose top margin follows an outside height, shifted up by a fixed dip offset, so it
 * can track a container that grows.
 */
package com.galvonex.im.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvenix.android.util.DensityUtils;

public class YZJImageView extends ImageView {

    private Context context;

    public YZJImageView(Context context) {
        this(context, null);
    }

    public YZJImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Sets the top margin to margin minus dipToPx(80). For example, if that returns 160, a margin
     * of 200 gives 40. The view must already hold RelativeLayout.LayoutParams, or the cast or the
     * field reads fail.
     */
    public void setTopMargin(int margin) {
        int minTop = margin - DensityUtils.dipToPx(context, 80.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMargins(params.leftMargin, minTop, params.rightMargin, params.bottomMargin);
        setLayoutParams(params);
        requestLayout();
    }
}

package com.melvenix.android.util;

import android.content.Context;

/**
 * Screen size in pixels and dip-to-pixel conversion.
 */
public class DensityUtils2 {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        return DensityUtils.dipToPx(context, dip);
    }
}

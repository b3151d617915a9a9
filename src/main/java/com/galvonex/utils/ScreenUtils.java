package com.galvonex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸工具。
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets the view's height so that height : screen width = heightRatio : widthRatio.
     */
    public static void setViewAspectRatio(Activity activity, View view, int heightRatio, int widthRatio) {
        if (view == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = metrics.widthPixels * heightRatio / widthRatio;
        view.setLayoutParams(params);
    }
}

/*
 * Layout helpers: proportional rescaling of a view tree, reading a view's on-screen Y position,
 * and measuring a view's natural height. scaleChildViews walks the tree depth-first and hands each
 * non-group view to scaleView. scaleView multiplies sizes, margins and padding by the ratio of the
 * screen height to a design height.
 */
package com.galvonex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvenix.android.util.DensityUtils;

public class ViewUtils {
    /**
     * 对所有view布局缩放
     *
     * @param viewGroup
     * @param originHeight
     */
    public static void scaleChildViews(Context context, ViewGroup viewGroup, int originHeight) {
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewGroup.getChildAt(i);

            // Only leaf views are rescaled; container groups are recursed into, but their own
            // margins and padding stay as they are.
            if (childView instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) childView;
                scaleChildViews(context, childGroup, originHeight);
            } else {
                scaleView(context, childView, originHeight);
            }
        }
    }

    /**
     * 获取控件在屏幕中的Y值
     */
    public static int getViewScreenY(View view) {
        int y = 0;
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        // Index 1 of the location array is the Y coordinate in screen pixels.
        y = viewLocation[1];
        return y;
    }

    /**
     * 测量控件的高度
     */
    public static int measureHeight(View view) {
        if (view != null) {
            // UNSPECIFIED specs let the view report its natural height with no parent limit. A
            // null view gives 0.
            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredHeight();
        }

        return 0;
    }

    /**
     * 对控件的高度和边距等属性缩放
     *
     * @param view
     * @param originHight
     */
    public static void scaleView(Context context, View view, int originHight) {
        // The design height is the one the layout was drawn for. For example, a 1920-pixel-tall
        // screen with a design height of 1280 gives a scale of 1.5.
        double scale = (double) context.getResources().getDisplayMetrics().heightPixels /
                originHight;

        if (view instanceof ImageView) {
            // Only fixed sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and are left
            // alone.
            if (view.getLayoutParams().height > 0
                    && view.getLayoutParams().width > 0) {
                // The pixel value is turned into dip and then multiplied. At density 3, a 90 px
                // height becomes 30 dip, then 45 at scale 1.5.
                view.getLayoutParams().height = (int) (DensityUtils.pxToDip(
                        context, view.getLayoutParams().height) * scale);

                view.getLayoutParams().width = (int) (DensityUtils.pxToDip(
                        context, view.getLayoutParams().width) * scale);
            }
        }

        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        margin.leftMargin = (int) (DensityUtils.pxToDip(
                context, margin.leftMargin) * scale);

        margin.topMargin = (int) (DensityUtils.pxToDip(
                context, margin.topMargin) * scale);

        margin.rightMargin = (int) (DensityUtils.pxToDip(
                context, margin.rightMargin) * scale);

        margin.bottomMargin = (int) (DensityUtils.pxToDip(
                context, margin.bottomMargin) * scale);

        view.setPadding((int) (DensityUtils.pxToDip(context, view.getPaddingLeft()) * scale),
                (int) (DensityUtils.pxToDip(context, view.getPaddingTop()) * scale),
                (int) (DensityUtils.pxToDip(context, view.getPaddingRight()) * scale),
                (int) (DensityUtils.pxToDip(context, view.getPaddingBottom()) * scale));
    }
}

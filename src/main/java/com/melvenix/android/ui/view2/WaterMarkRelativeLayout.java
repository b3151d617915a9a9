/*
 * A RelativeLayout that, when enabled, draws a company name and user name watermark through
 * WatermarkHelper. It has two modes: with fromChatActivity set, it draws the helper's background
 * variant beneath the children; otherwise it draws the plain watermark over them. onMeasure caches
 * the width that either helper call receives together with startHeight, paint and path. The
 * setters only store values and request no redraw.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melvenix.android.util.WatermarkHelper;

public class WaterMarkRelativeLayout extends RelativeLayout {
    private boolean showWaterMark;
    private String companyName;
    private String userName;
    private int startHeight;
    private boolean fromChatActivity;

    int measuredHeight;
    int measuredWidth;

    Paint paint;
    Path path;

    public WaterMarkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        measuredHeight = 0;
        measuredWidth = 0;

        showWaterMark = false;
        startHeight = 0;
        fromChatActivity = false;

        // 创建画笔
        paint = WatermarkHelper.createWatermarkPaint(context);
        // path is still null during construction, so one Path is made here and shared by both draw
        // modes.
        if (null == path)
            path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // In chat mode the watermark is drawn before the children so they cover it. In the other
        // mode it is drawn after the children, on top of them.
        if (fromChatActivity) {
            if (showWaterMark) {
                // This variant gets a final true argument; the plain drawWatermark call below
                // takes no such flag.
                WatermarkHelper.drawWatermarkWithBackground(
                        getContext(),
                        canvas,
                        paint,
                        path,
                        companyName,
                        userName,
                        measuredWidth,
                        startHeight,
                        true);
            }

            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);

            // 显示水印
            if (showWaterMark) {
                WatermarkHelper.drawWatermark(
                        getContext(),
                        canvas,
                        paint,
                        path,
                        companyName,
                        userName,
                        measuredWidth,
                        startHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width the helper receives is 0 until the first measure pass.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

    }

    /**
     * Chooses the draw order and helper method on each dispatchDraw. It is false by default.
     */
    public void setIsFromChatActivity(boolean fromActivity) {
        fromChatActivity = fromActivity;
    }

    /**
     * Off by default. Neither mode draws a watermark until this is set.
     */
    public void setIsShowWaterMark(boolean show) {
        showWaterMark = show;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public void setWaterMarkCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setWaterMarkUserName(String userName) {
        this.userName = userName;
    }
}

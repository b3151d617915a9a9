/*
 * A LinearLayout that, when enabled, draws a company name and user name watermark through
 * WatermarkHelper over its children. onMeasure caches the measured size, and dispatchDraw hands
 * the width, startHeight, paint and path to the helper. The setters only store values, so a change
 * becomes visible on the next draw pass rather than at once.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvenix.android.util.WatermarkHelper;

public class WaterMarkLayout extends LinearLayout {
    private boolean showWaterMark;
    private String companyName;
    private String userName;
    private int startHeight;

    int measuredHeight;
    int measuredWidth;

    Paint paint;
    Path path;

    public WaterMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        measuredHeight = 0;
        measuredWidth = 0;

        showWaterMark = false;
        startHeight = 0;

        // 创建画笔
        paint = WatermarkHelper.createWatermarkPaint(context);
        // path is still null during construction, so a single Path is created here and reused by
        // every draw call.
        if (null == path)
            path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the watermark covers them.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The stored width is what the helper receives; before the first measure pass it is 0.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

    }

    /**
     * Off by default. The flag is read on each dispatchDraw.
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

/*
 * A RecyclerView that can paint the WatermarkHelper watermark either beneath or above its items.
 * setIsShowWaterMark turns it on, and setWaterMarkUp picks the layer. onMeasure caches the
 * measured width that dispatchDraw passes to the helper along with startHeight, paint and path.
 * The setters only store values, so changes appear on the next draw pass.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.melvenix.android.util.WatermarkHelper;

public class WaterMarkRecycleView extends RecyclerView {

    private boolean showWaterMark;
    private String companyName;
    private String userName;
    private int startHeight;

    int measuredHeight;
    int measuredWidth;

    Paint paint;
    Path path;
    private boolean waterMarkUp = false;

    /**
     * The code-only constructor sets just the paint and path. The flags and sizes keep their field
     * defaults of false and 0, the same values the attribute constructor assigns.
     */
    public WaterMarkRecycleView(Context context) {
        super(context);

        paint = WatermarkHelper.createWatermarkPaint(context);
        path = new Path();
    }

    public WaterMarkRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        measuredHeight = 0;
        measuredWidth = 0;

        showWaterMark = false;
        startHeight = 0;

        // 创建画笔
        paint = WatermarkHelper.createWatermarkPaint(context);
        // path is still null during construction, so a new Path is always created here.
        if (null == path)
            path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With waterMarkUp false (the default), the watermark is drawn before the items, so items
        // paint over it. With true it is drawn after them, on top. When shown, exactly one of the
        // two calls runs.
        if (!waterMarkUp && showWaterMark) {
            WatermarkHelper.drawWatermark(getContext(),
                    canvas, paint, path, companyName, userName, measuredWidth,
                    startHeight);
        }
        super.dispatchDraw(canvas);
        // 显示水印
        if (waterMarkUp && showWaterMark) {
            WatermarkHelper.drawWatermark(getContext(),
                    canvas, paint, path, companyName, userName, measuredWidth,
                    startHeight);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cached width goes to the helper; it is 0 until the first measure pass.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

    }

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

    /**
     * Read on each dispatchDraw to choose whether the watermark goes below or above the items.
     */
    public void setWaterMarkUp(boolean up) {
        waterMarkUp = up;
    }
}

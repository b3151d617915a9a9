/*
 * Draws a circular loading indicator: a white ring plus a white pie sector that grows clockwise
 * from the top. The sweep comes either from SweepAnimation, which raises it from 0 to 360 degrees
 * over animDuration and restarts through playSweep when it ends, or from setProgerss, which sets
 * it directly. looping decides whether onDraw also clears the middle of the sector. onDraw uses
 * the measured width for both centre coordinates and for every radius, so the figure assumes a
 * square view.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LoadingCircleView extends View {

    /**
     * 保存起始角度以及结束角度
     */
    private float startAngle = -90;
    /**
     * Written by SweepAnimation and setProgerss and read by onDraw. The start angle of -90 above
     * puts the sector's origin at the top, because Canvas angles run clockwise from the right.
     */
    private float sweepAngle = 0;

    /**
     * 画笔
     */
    private Paint sweepPaint;
    private Paint ringPaint;
    private Paint clearPaint;
    private SweepAnimation sweepAnimation;
    /**
     * 默认的绘制线宽
     */
    private int strokeWidth = 0;

    /**
     * 保存是否是调用者调用循环扫描的
     */
    private boolean looping = false;

    // 动画执行的时间
    private int animDuration = 2000;

    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        sweepAnimation = new SweepAnimation();
        sweepAnimation.setDuration(animDuration);
        // dpToPx rounds to the nearest pixel: 3dp at density 2 gives (int)(6 + 0.5) = 6.
        strokeWidth = dpToPx(getContext(), 3.0f);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setAlpha(0);
        // CLEAR mode makes drawing with clearPaint erase pixels instead of painting them, and
        // onDraw uses this to hollow out the ring and the sector.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        sweepPaint.setColor(Color.WHITE);

    }

    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 开始扫描
     */
    public void playSweep(boolean isLooping) {
        looping = isLooping;
        if (sweepAnimation != null) {
            // Any running animation is cleared first, so startAnimation begins again from zero.
            clearAnimation();
        }

        startAnimation(sweepAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 先画个白圈
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2, ringPaint);

        // 清除内部区域，只留下外圈
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - strokeWidth / 2, clearPaint);

        // 画扫描的扇形
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredWidth() - strokeWidth), startAngle, sweepAngle, true,
                sweepPaint);

        // 非循环时清除扇形中间部分
        if (!looping) {
            // With width 100 and strokeWidth 6, the ring runs from radius 47 to 50 and the sector,
            // inset by strokeWidth, has radius 44. This clear then leaves only a band between
            // radius 38 and 44.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - strokeWidth * 2, clearPaint);
        }

    }

    // 动画
    private class SweepAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // At the end of each run playSweep is called with the current looping flag, which
            // restarts the animation, so the sweep repeats whatever value looping has.
            if (interpolatedTime < 1.0f) {
                sweepAngle = 360 * interpolatedTime;
                invalidate();
            } else {
                // 调整循环播放
                playSweep(looping);
            }

        }
    }

    /**
     * 设置进度值
     *
     * @param number 进度百分比，按 3.6 度换算为扫描角度
     */

    public void setProgerss(int number, boolean isLooping) {
        looping = isLooping;
        // Example: 25 gives 90 degrees, a quarter circle.
        sweepAngle = (float) (3.6 * number);
        invalidate();
    }
}

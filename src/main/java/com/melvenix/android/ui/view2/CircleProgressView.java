/*
 * Draws a stroked arc centred in the view whose length moves between two percentages of a full
 * circle. setProgress turns the percentages into degrees and invalidates. onDraw sets up the paint
 * and calls drawProgress only after a Progress has been set. The radius comes from resource
 * dimensions in init and can be replaced through setRadius, which always adds the ring width.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hqy.yzj.R;

public class CircleProgressView extends View {


    private int centerX, centerY, radius;

    private Paint mPaint;
    private int mProgressColor;
    private int ringWidth;

    private RectF arcBounds;

    private int fromAngle;
    private int toAngle;

    private int sweepAngle;

    private Progress progress;


    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        arcBounds = new RectF();
        mProgressColor = context.getResources().getColor(R.color.voice_color_normal);
        ringWidth = (int) context.getResources().getDimension(R.dimen.agroa_avatar_ring_width);
        // The radius is half the mid avatar size plus one ring width, so the centre line of the
        // stroke lies one ring width outside the avatar edge.
        radius = ringWidth + ((int) context.getResources().getDimension(R.dimen.agroa_mid_avatar_size) / 2);
    }


    /**
     * This is the start angle passed to drawArc. Canvas angles run clockwise from the 3 o'clock
     * direction, so 90 points straight down.
     */
    private final int topAngle = 90;

    private void drawProgress(Canvas canvas) {
        mPaint.setColor(mProgressColor);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The sweep includes fromAngle, so the arc always starts at topAngle. Example: with
        // fromPercent 20, toPercent 70 and fraction 0.5, fromAngle is 72 and toAngle is 252, so
        // the sweep is 72 + 180 * 0.5 = 162 degrees.
        sweepAngle = fromAngle + (int) ((toAngle - fromAngle) * progress.fraction);
        canvas.drawArc(arcBounds, topAngle, sweepAngle, false, mPaint);

    }

    public void setProgress(Progress progress) {
        this.progress = progress;

        // Multiplying by 3.6 maps percent onto degrees, truncated to an int; for example, 25
        // percent becomes 90.
        fromAngle = (int) (this.progress.fromPercent * 3.6);
        toAngle = (int) (this.progress.toPercent * 3.6);
        invalidate();
    }

    /**
     * Progress is passed whole to setProgress; fraction scales the step from fromPercent to
     * toPercent when the arc is drawn.
     */
    public static class Progress {
        int fromPercent;
        int toPercent;
        float fraction;

        public Progress(int fromPercent, int toPercent, float fraction) {
            this.fromPercent = fromPercent;
            this.toPercent = toPercent;
            this.fraction = fraction;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果。 true是去除

        mPaint.setDither(true);// 设置抖动处理
        if (progress != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ringWidth);
            drawProgress(canvas);
        }

    }

    /**
     * The argument is the inner radius without the ring. Nothing is invalidated here, so the new
     * size shows at the next draw.
     */
    public void setRadius(int radius) {
        this.radius = ringWidth + radius;
    }
}

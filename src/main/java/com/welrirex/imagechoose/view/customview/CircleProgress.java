/*
 * Draws the progress bar's indeterminate bitmap as a pie that is revealed in proportion to
 * progress. setProgress turns progress into sweepAngle and invalidates. onDraw paints the bitmap
 * into an offscreen layer, then uses DST_OUT to erase the part of the circle that progress has not
 * yet reached.
 */
package com.welrirex.imagechoose.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgress extends ProgressBar {

    private float startAngle = -90;
    private float sweepAngle = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final Paint mPaint = new Paint();
    private final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * The indeterminate drawable must be a BitmapDrawable, because its bitmap is cast out
     * directly. The saved layer confines the erase to that bitmap, so it does not cut through
     * whatever lies beneath the view.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable d = getIndeterminateDrawable();
        if (d != null) {
            RectF rectf = new RectF(d.getBounds());

            mPaint.setXfermode(null);
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), null, rectf, mPaint);

            mPaint.setXfermode(xfermode);
            // Erases 360 - sweepAngle degrees clockwise from startAngle, leaving visible the
            // sweepAngle degrees just before it. At 25 of 100 with the default -90, the top-left
            // quarter stays visible.
            canvas.drawArc(rectf, startAngle, 360 - sweepAngle, true, mPaint);
            canvas.restore();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        // Maps progress onto degrees; for example, 30 of a max of 120 gives 90.
        sweepAngle = (float) progress / getMax() * 360;

        invalidate();
    }

    /**
     * Takes effect on the next draw, since this setter does not invalidate.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
}

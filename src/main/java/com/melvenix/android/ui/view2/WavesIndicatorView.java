package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple indicator that ActivityUtils.showIndicator lays over a view: waveCount circles grow from
 * the centre to the edge, evenly spaced in time, each fading out as it grows; one wave takes
 * duration ms. It animates only while visible.
 */
public class WavesIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int waveCount = 3;
    private long duration = 1500L;
    private long startTime = SystemClock.uptimeMillis();

    public WavesIndicatorView(Context context) {
        this(context, null);
    }

    public WavesIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF3CBAFF);
    }

    public void setWaveCountAndDuration(int waveCount, long duration) {
        this.waveCount = waveCount > 0 ? waveCount : 1;
        this.duration = duration > 0 ? duration : 1500L;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * colorResId is a colour resource id.
     */
    public void setIndicatorColor(int colorResId) {
        paint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            startTime = SystemClock.uptimeMillis();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (maxRadius <= 0) {
            return;
        }
        int color = paint.getColor();
        int baseAlpha = (color >>> 24) & 0xFF;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < waveCount; i++) {
            // Each wave starts duration / waveCount ms after the previous one.
            long waveTime = (elapsed + i * duration / waveCount) % duration;
            float fraction = waveTime / (float) duration;
            paint.setAlpha((int) (baseAlpha * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        paint.setColor(color);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

package com.galvonex.common.ui.siriwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Voice input wave: a few sine curves whose height follows the speaking volume. start() runs the
 * animation, stop() flattens and halts it, setAmplitude() takes the volume (0.1 = quiet).
 */
public class SiriWaveView extends View {

    private static final int[] COLORS = {0xFF3CB6FF, 0xFF5BD2C8, 0xFF8E7CFF};
    private static final long FRAME_MS = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = 0.1f;
    private float targetAmplitude = 0.1f;
    private float phase = 0f;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            phase -= 0.15f;
            amplitude += (targetAmplitude - amplitude) * 0.2f;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public SiriWaveView(Context context) {
        this(context, null);
    }

    public SiriWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /** Sizes the view to the screen width and the given height in dp. */
    public void setup(DisplayMetrics dm, int heightDp) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = dm.widthPixels;
            params.height = (int) (heightDp * dm.density);
            setLayoutParams(params);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        amplitude = targetAmplitude = 0.1f;
        invalidate();
    }

    public void setAmplitude(float value) {
        targetAmplitude = Math.max(0.1f, Math.min(value, 1.5f));
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float mid = height / 2f;
        float maxAmp = mid * 0.8f;
        for (int w = 0; w < COLORS.length; w++) {
            path.reset();
            float waveAmp = maxAmp * Math.min(amplitude, 1f) * (1f - w * 0.25f);
            float freq = 1.5f + w * 0.5f;
            for (int x = 0; x <= width; x += 4) {
                float t = (float) x / width;
                // Fades towards both ends so the curves meet the middle line at the edges.
                float attenuation = (float) Math.sin(Math.PI * t);
                float y = mid + waveAmp * attenuation
                        * (float) Math.sin(2 * Math.PI * freq * t + phase + w);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(COLORS[w]);
            paint.setAlpha(w == 0 ? 255 : 150);
            canvas.drawPath(path, paint);
        }
        paint.setColor(Color.TRANSPARENT);
    }
}

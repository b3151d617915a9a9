/*
 * Plays a 500 ms particle burst over a badge. The constructor cuts a bitmap into a grid of colored
 * particles centered on the badge center, then recycles the bitmap. Each frame invalidates the
 * weakly held QBadgeView, and draw(Canvas) paints every particle as a circle that drifts randomly
 * and shrinks to nothing as the animated value rises from 0 to 1. When the view is gone or hidden
 * the animator cancels itself; at the end the view, if still held, is reset.
 */
package rorbin.badgeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Random;

public class BurstAnimator extends ValueAnimator {

    /**
     * Weak so a running animator does not keep the view reachable on its own.
     */
    private WeakReference<QBadgeView> badgeView;

    private Particle[][] particles;

    public BurstAnimator(Bitmap bitmap, final PointF badgeCircleCenter, QBadgeView badgeView) {
        this.badgeView = new WeakReference<>(badgeView);
        // The animated value runs from 0 to 1, and Particle.draw uses it as the shrink factor.
        setFloatValues(0f, 1f);
        setDuration(500);
        particles = createParticles(bitmap, badgeCircleCenter);

        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                QBadgeView badgeView = BurstAnimator.this.badgeView.get();
                if (badgeView != null && badgeView.isShown()) {
                    badgeView.invalidate();
                } else {
                    // Stops the burst once the view is collected or no longer shown; cancel also
                    // leads to onAnimationEnd, so reset still runs if the view exists.
                    cancel();
                }
            }
        });

        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                QBadgeView badgeView = BurstAnimator.this.badgeView.get();
                if (badgeView != null) {
                    badgeView.reset();
                }
            }
        });
    }

    private Particle[][] createParticles(Bitmap bitmap, PointF badgeCenter) {
        final int particleSizeDivisor = 6;
        int[] size = new int[2];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Cells are a sixth of the shorter side. Example: a 60×30 bitmap gives particleSize 5, so
        // 6 rows (30/5) and 12 columns (60/5), each colored from the pixel at its cell's top-left
        // corner.
        float particleSize = Math.min(width, height) / (float) particleSizeDivisor;

        // xMin and yMin place the grid so the bitmap's center sits on badgeCenter.
        float xMin = badgeCenter.x - bitmap.getWidth() / 2f;
        float yMin = badgeCenter.y - bitmap.getHeight() / 2f;

        size[0] = (int) (height / particleSize);
        size[1] = (int) (width / particleSize);
        Particle[][] particles = (Particle[][]) Array.newInstance(Particle.class, size);

        for (int row = 0; row < particles.length; row++) {
            for (int column = 0; column < particles[row].length; column++) {
                particles[row][column] = new Particle();
                particles[row][column].color = bitmap.getPixel((int) (column * particleSize), (int) (row * particleSize));
                particles[row][column].x = xMin + column * particleSize;
                particles[row][column].y = yMin + row * particleSize;
                particles[row][column].size = particleSize;
                particles[row][column].maxSize = Math.max(width, height);
            }
        }
        // The bitmap is recycled once sampled, so the caller must not use it after constructing
        // the animator.
        bitmap.recycle();
        return particles;
    }

    public void draw(Canvas canvas) {
        for (int row = 0; row < particles.length; row++) {
            for (int column = 0; column < particles[row].length; column++) {
                // getAnimatedValue returns an Object, so it goes through toString and parseFloat
                // to get the float factor.
                particles[row][column].draw(Float.parseFloat(this.getAnimatedValue().toString()), canvas);
            }
        }
    }

    private class Particle{

        Paint paint;
        float x, y;
        int maxSize;
        Random random;
        float size;
        int color;

        public Particle() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            random = new Random();
        }

        /**
         * @param factor from 0 to 1
         */
        public void draw(float factor, Canvas canvas) {
            paint.setColor(color);
            // Each draw moves the particle by less than 0.05 × maxSize per axis (nextInt below
            // maxSize, times 0.1, times a value in [-0.5, 0.5)), and the offsets add up across
            // frames. nextInt needs maxSize above zero.
            x += random.nextInt(maxSize) * 0.1f * (random.nextFloat() - 0.5f);
            y += random.nextInt(maxSize) * 0.1f * (random.nextFloat() - 0.5f);
            // The radius falls linearly from size at factor 0 to 0 at factor 1.
            canvas.drawCircle(x, y, size - size * factor, paint);
        }
    }
}

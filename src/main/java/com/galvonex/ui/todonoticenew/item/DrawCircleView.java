/*
 * Animates a check mark drawn in two strokes and reports when it is finished through an
 * AnimationListener. Each onDraw advances the stroke lengths by a fixed step and schedules another
 * draw 5 ms later, so the view keeps redrawing while it is attached, even after the mark is
 * complete.
 */
package com.galvonex.ui.todonoticenew.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.hqy.yzj.R;

public class DrawCircleView extends View {
    /**
     * Growth of the first, down-right stroke; both offsets grow by the same amount, so it runs at
     * 45 degrees.
     */
    private int lineDx = 0;
    private int lineDy = 0;

    /**
     * End offset of the second, up-right stroke, measured from the same start point as the first.
     */
    private int arcDx = 0;
    private int arcDy = 0;

    /**
     * Makes sure onAnimationEnd fires only once per finished mark.
     */
    private boolean listenerNotified = false;

    private Animation.AnimationListener listener = null;

    public DrawCircleView(Context context) {
        super(context);
    }

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.todo_notice_line));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        int step = 6;
        int cx = getWidth() / 2;
        // cy equals cx, so the mark is placed as if the view were square.
        int cy = cx;

        // Example for width 120: start is 36 and radius is 55, so the first stroke stops at
        // radius/3 = 18 after three frames (6, 12, 18).
        int start = getWidth() / 2 - getWidth() / 5;
        int radius = getWidth() / 2 - 5;

        if (lineDx < radius / 3) {
            lineDx += step;
            lineDy += step;
            listenerNotified = false;
            if (lineDx >= radius / 3) {
                lineDx = radius / 3;
                lineDy = radius / 3;
            }
        }

        canvas.drawLine(start, cy, start + lineDx, cy + lineDy, paint);

        // Runs only on the frame when the first stroke reaches radius/3. The second stroke starts
        // at that corner, and lineDx is pushed to radius/3 + 1 so this block never runs again.
        // With width 120, arcDx then goes 18, 24 … 60, and the listener fires on the frame after
        // it passes 55.
        if (lineDx == radius / 3) {
            arcDx = lineDx;
            arcDy = lineDy;
            lineDx += step;
            lineDy += step;
            if (lineDx >= radius / 3) {
                lineDx = radius / 3 + 1;
                lineDy = radius / 3 + 1;
            }
        }

        if (lineDx >= radius / 3 && arcDx <= radius) {
            arcDx += step;
            arcDy -= step;
        } else {
            if (listener != null && lineDx >= radius / 3 && !listenerNotified) {
                // Passes null as the Animation, so listeners must not use that argument.
                listener.onAnimationEnd(null);
                listenerNotified = true;
            }
        }

        canvas.drawLine(start + lineDx - 1, cy + lineDy, start + arcDx, cy + arcDy, paint);

        postInvalidateDelayed(5);
    }

    public void setListener(
            Animation.AnimationListener listener) {
        this.listener = listener;
    }

}

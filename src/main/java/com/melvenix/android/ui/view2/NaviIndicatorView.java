package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page circles under a pager. The current page's circle is filled and slides toward the
 * next one as the pager scrolls (position plus offset 0..1).
 */
public class NaviIndicatorView extends View {
    private int circlesCount = 0;
    private int circleRadius = 8;
    private int circleSpace = 8;
    private int position = 0;
    private float offset = 0f;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NaviIndicatorView(Context context) {
        this(context, null);
    }

    public NaviIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.parseColor("#C8C8C8"));
        selectedPaint.setColor(Color.parseColor("#3CBAFF"));
    }

    public void setCirclesCounts(int count) {
        circlesCount = count;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    /** The space between two circles. */
    public void setCircleStoken(int space) {
        circleSpace = space;
        invalidate();
    }

    public void setCurrentPosition(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circlesCount <= 0) {
            return;
        }
        float step = circleRadius * 2 + circleSpace;
        float total = step * circlesCount - circleSpace;
        float startX = (getWidth() - total) / 2f + circleRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < circlesCount; i++) {
            canvas.drawCircle(startX + i * step, cy, circleRadius, normalPaint);
        }
        float selectedX = startX + (position + offset) * step;
        canvas.drawCircle(selectedX, cy, circleRadius, selectedPaint);
    }
}

/*
 * Places children left to right in wrapping rows, or top to bottom in wrapping columns when
 * orientation is not HORIZONTAL. onMeasure does the work: it measures each visible child, decides
 * line breaks, stores each child's top-left corner in its LayoutParams and sums the content size.
 * onLayout only copies those stored positions, so it relies on a measure pass before it. Spacing
 * comes from a child's own LayoutParams when set, else from the layout's attributes, and a marked
 * child always starts a new line.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;

/**
 * 按行（或按列）依次排列子View的流式布局
 */
public class MyFlowLayout extends ViewGroup {

    /**
     * Any other orientation value selects the vertical flow.
     */
    private static final int HORIZONTAL = 0;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int orientation = 0;

    // Used only for debugging
    private boolean debugDraw = true;

    public MyFlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MyFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * A child's own spacing takes precedence over the layout's; only the -1 value means unset, so
     * a child spacing of 0 removes the gap.
     */
    private int getItemVerticalSpacing(final LayoutParams layoutParams) {
        return (layoutParams.hasVerticalSpacing()) ? layoutParams.verticalSpacing : verticalSpacing;
    }

    /**
     * <p>Draws the margins around the child</p>
     */
    private void drawSpacingMarkers(Canvas canvas, View view) {
        // On each side, a positive per-child spacing is drawn in yellow, otherwise a positive
        // layout spacing in green, as a line with a 4 px arrow head spanning the gap right of and
        // below the child. A marked child gets a red 12 px tick across its leading edge: its left
        // edge in horizontal flow, its top edge in vertical flow.
        if (debugDraw) {
            final Paint itemHSpacing = createPaint(Color.YELLOW);
            final Paint flowHSpacing = createPaint(Color.GREEN);
            final Paint flowMarker = createPaint(Color.RED);

            final LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

            // Right
            if (layoutParams.horizontalSpacing > 0) {
                float x = view.getRight();
                float y = view.getTop() + view.getHeight() / 2.0f;

                canvas.drawLine(x, y, x + layoutParams.horizontalSpacing, y, itemHSpacing);
                canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, y - 4.0f - 0.0f,
                        x + layoutParams.horizontalSpacing, y, itemHSpacing);
                canvas.drawLine(x + layoutParams.horizontalSpacing - 4.0f, y + 4.0f + 0.0f,
                        x + layoutParams.horizontalSpacing, y, itemHSpacing);
            } else if (horizontalSpacing > 0) {
                float x = view.getRight();
                float y = view.getTop() + view.getHeight() / 2.0f;

                canvas.drawLine(x, y, x + horizontalSpacing, y, flowHSpacing);
                canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f - 0.0f, x + horizontalSpacing, y, flowHSpacing);
                canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f + 0.0f, x + horizontalSpacing, y, flowHSpacing);
            }

            // Bottom
            if (layoutParams.verticalSpacing > 0) {
                float x = view.getLeft() + view.getWidth() / 2.0f;
                float y = view.getBottom();

                canvas.drawLine(x, y, x, y + layoutParams.verticalSpacing, itemHSpacing);
                canvas.drawLine(x - 4.0f, y + layoutParams.verticalSpacing - 4.0f,    x, y + layoutParams.verticalSpacing, itemHSpacing);
                canvas.drawLine(x + 4.0f, y + layoutParams.verticalSpacing - 4.0f, x, y + layoutParams.verticalSpacing, itemHSpacing);
            } else if (verticalSpacing > 0) {
                float x = view.getLeft() + view.getWidth() / 2.0f;
                float y = view.getBottom();

                canvas.drawLine(x, y, x, y + verticalSpacing, flowHSpacing);
                canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing, flowHSpacing);
                canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f, x, y + verticalSpacing, flowHSpacing);
            }

            // Marker
            if (layoutParams.marked) {
                if (orientation == HORIZONTAL) {
                    float x = view.getLeft();
                    float y = view.getTop() + view.getHeight() / 2.0f;

                    canvas.drawLine(x, y - 6.0f, x, y + 6.0f, flowMarker);
                } else {
                    float x = view.getLeft() + view.getWidth() / 2.0f;
                    float y = view.getTop();

                    canvas.drawLine(x - 6.0f, y, x + 6.0f, y, flowMarker);
                }
            }
        }
    }

    private int getItemHorizontalSpacing(final LayoutParams layoutParams) {
        return (layoutParams.hasHorizontalSpacing()) ? layoutParams.horizontalSpacing : horizontalSpacing;
    }

    /**
     * Retrieve the attribute on the layout creation in the provided XML file
     *
     * @param context
     *      Activity context
     * @param attrs
     *      Attributes of the layout
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Reads spacing, orientation and the debug flag by index from the FlowLayout styleable;
        // every constructor calls this, so debugDraw ends up false unless the attribute sets it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 0);
            verticalSpacing = a.getDimensionPixelSize(1, 0);
            orientation = a.getInteger(2, 0);
            debugDraw = a.getBoolean(3, false);
        } finally {
            a.recycle();
        }
    }

    private Paint createPaint(int color) {
        final Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStrokeWidth(2.0f);
        return p;
    }

    /**
     * Creates a new set of layout parameters with a width and height of
     * {@link ViewGroup.LayoutParams#WRAP_CONTENT}.
     *
     * @return  the new layout parameters
     */
    protected LayoutParams createDefaultLayoutParams() {
        // Used when a child is added without layout params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a safe set of layout parameters based on the supplied layout params.
     *
     * @param p
     *      The layout parameters for the view, non-null
     * @return  android.view.ViewGroup.LayoutParams
     *      Return a safe instance of layout based on the passed params
     */
    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over from the given params; spacing stays unset and marked
        // stays false.
        return new LayoutParams(p);
    }

    /**
     * Returns a set of layout parameters read from the given attributes.
     *
     * @return the set of layout parameters
     */
    public LayoutParams parseLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other class fail this check, so ViewGroup converts them through
        // generateLayoutParams when the child is added; onMeasure and onLayout cast without
        // checking and rely on that.
        return p instanceof LayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean drawn = super.drawChild(canvas, child, drawingTime);

        // Markers are drawn right after each child, so they sit over that child but under children
        // drawn later.
        drawSpacingMarkers(canvas, child);

        return drawn;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return parseLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int rp, int bm) {
        // Positions are those stored by the last onMeasure, padding included; each child keeps its
        // measured size.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            final LayoutParams childParams = (LayoutParams) view.getLayoutParams();
            view.layout(childParams.x, childParams.y, childParams.x + view.getMeasuredWidth(),
                    childParams.y + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size of the contents, minus the padding
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Horizontal Flow Layout
        if (orientation == HORIZONTAL) {
            // Wrapping happens only when the width is bounded; under UNSPECIFIED a row breaks only
            // at marked children.
            int mode = widthMode;
            int maxByOrientation = width;

            int xOffset = 0;
            int yOffset = 0;

            int lineMaxWidth = 0;
            int lineHeight = 0;
            // Tallest child of the current line, without spacing
            int lineContentHeight = 0;

            int maxWidth = 0;
            int highestY = 0;

            int count = getChildCount();
            // With width 300, no padding, horizontal spacing 10, vertical spacing 8 and children
            // 120 wide and 40, 50, 30 tall: the first two sit at x 0 and 130 and the row height
            // becomes 50+8=58. The third would end at 260+120=380 > 300, so it starts a new row at
            // y 58. The result is 250 wide and 58+30=88 tall, because the spacing after the last
            // item of a row or column is not counted.
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == View.GONE)
                    continue;

                // An EXACTLY spec for this layout reaches each child as AT_MOST, so children may
                // be smaller than the layout; UNSPECIFIED and AT_MOST pass through unchanged.
                view.measure(MeasureSpec.makeMeasureSpec(width, (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : widthMode),
                        MeasureSpec.makeMeasureSpec(height, (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : heightMode));

                final LayoutParams childParams = (LayoutParams) view.getLayoutParams();

                int marginX = getItemHorizontalSpacing(childParams);
                int marginY = getItemVerticalSpacing(childParams);

                int thisWidth = view.getMeasuredWidth();
                int thisHeight = view.getMeasuredHeight();

                // Next line ?
                if (childParams.marked || ((mode != MeasureSpec.UNSPECIFIED) && ((xOffset + thisWidth) > maxByOrientation))) {
                    xOffset = 0;
                    yOffset += lineHeight;
                    lineHeight = 0;
                    lineContentHeight = 0;
                }

                // lineHeight includes the vertical spacing used to step to the next row;
                // lineContentHeight leaves it out, so the last row adds no bottom gap.
                lineMaxWidth = xOffset + thisWidth;
                lineHeight = Math.max(lineHeight, thisHeight + marginY);
                lineContentHeight = Math.max(lineContentHeight, thisHeight);

                maxWidth = Math.max(maxWidth, lineMaxWidth);
                // Assigned rather than maximized: the last visible child's row is the lowest one,
                // so its content bottom is the total height.
                highestY = yOffset + lineContentHeight;

                int x = getPaddingLeft() + xOffset + thisWidth;
                int y = getPaddingTop() + yOffset;

                // x minus thisWidth is the child's left edge with padding included; onLayout uses
                // this pair as it is.
                childParams.setPosition(x - thisWidth, y);

                xOffset = xOffset + thisWidth + marginX;
            }

            width = maxWidth;
            height = highestY;
        } else { // Vertical Flow
            // The same steps with the axes swapped: children stack downward and wrap into a new
            // column when a bounded height is exceeded.
            int mode = heightMode;
            int maxByOrientation = height;

            int xOffset = 0;
            int yOffset = 0;

            int lineMaxHeight = 0;
            int lineWidth = 0;
            // Widest child of the current column, without spacing
            int lineContentWidth = 0;

            int highestX = 0;
            int maxHeight = 0;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == View.GONE)
                    continue;

                // Get views size
                view.measure(MeasureSpec.makeMeasureSpec(width, (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : widthMode),
                        MeasureSpec.makeMeasureSpec(height, (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : heightMode));

                // Set the position of the element
                final LayoutParams childParams = (LayoutParams) view.getLayoutParams();

                int marginY = getItemVerticalSpacing(childParams);
                int marginX = getItemHorizontalSpacing(childParams);

                int thisWidth = view.getMeasuredWidth();
                int thisHeight = view.getMeasuredHeight();

                // Next line ?
                if (childParams.marked || ((mode != MeasureSpec.UNSPECIFIED) && ((yOffset + thisHeight) > maxByOrientation))) {
                    // Here lineMaxHeight holds the widest child of the column plus its horizontal
                    // spacing, so the next column starts that far to the right.
                    xOffset = xOffset + lineMaxHeight;
                    yOffset = 0;
                    lineContentWidth = 0;
                    lineMaxHeight = 0;
                }

                lineMaxHeight = Math.max(lineMaxHeight, thisWidth + marginX);
                lineContentWidth = Math.max(lineContentWidth, thisWidth);
                lineWidth = yOffset + thisHeight;

                // Taken from the last column, which lies furthest right; lineWidth is the current
                // child's bottom and maxHeight the lowest bottom of any column.
                highestX = xOffset + lineContentWidth;
                maxHeight = Math.max(maxHeight, lineWidth);

                int x = getPaddingLeft() + xOffset;
                int y = getPaddingTop() + yOffset + thisHeight;

                childParams.setPosition(x, y - thisHeight);

                yOffset = yOffset + thisHeight + marginY;
            }

            width = highestX;
            height = maxHeight;
        }

        // Add the padding to the dimension we measured before
        if (orientation == HORIZONTAL) {
            // ADD padding to the maximum width achieved
            width += (getPaddingLeft() + getPaddingRight());

            // ADD padding to the maximum height achieved
            height += (getPaddingTop() + getPaddingBottom());
        } else {
            // ADD padding to the maximum height achieved
            height += (getPaddingTop() + getPaddingBottom());

            // ADD padding to the maximum width achieved
            width += (getPaddingLeft() + getPaddingRight());
        }

        // It's time the measure the view
        if (orientation == HORIZONTAL) {
            // resolveSize takes the spec size under EXACTLY, the smaller of content and spec size
            // under AT_MOST, and the content size under UNSPECIFIED.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * -1 marks a spacing not set in XML, so the layout's value applies.
         */
        private static int NO_SPACING = -1;

        /**
         * Top-left corner in the parent's coordinates, written by onMeasure and read by onLayout.
         */
        private int x;
        private int y;

        private int horizontalSpacing = NO_SPACING;
        private int verticalSpacing = NO_SPACING;

        /**
         * A marked child always begins a new row or column, even when it would fit.
         */
        private boolean marked = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            readAttributes(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        /**
         * Sets the position of the child inside the layout.
         * 
         * @param left
         * @param top
         */
        public void setPosition(int left, int top) {
            this.x = left;
            this.y = top;
        }

        private void readAttributes(Context context, AttributeSet attrs) {
            // Index 0 is the marked flag, and 1 and 2 are the spacings, each left at -1 when
            // absent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

            try {
                horizontalSpacing = a.getDimensionPixelSize(1, NO_SPACING);
                verticalSpacing = a.getDimensionPixelSize(2, NO_SPACING);
                marked = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != NO_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != NO_SPACING;
        }
    }

}

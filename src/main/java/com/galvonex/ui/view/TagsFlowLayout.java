/*
 * Arranges child views left to right in rows, starting a new row when the next child would pass
 * the right padding. onMeasure measures every child and adds up row heights to get the layout's
 * own height. onLayout, which the framework runs after measuring, then places only the non-GONE
 * children using the measured sizes and the same padding and spacing. The two spacing fields are
 * read by both passes.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagsFlowLayout extends ViewGroup {
    /**
     * Gaps in pixels between rows and between neighbours in a row; both start at 0 until a setter
     * changes them.
     */
    private int verticalSpacing = 0, horizontalSpacing = 0;

    public TagsFlowLayout(Context context) {
        super(context);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // paddingTop is reused below as the running top of the current row, so it grows by one row
        // height on each wrap.
        int width = r - l;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int childCount = getChildCount();
        int posX = paddingLeft;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                maxHeight = Math.max(childHeight, maxHeight);

                // A child wraps when its right edge plus the right padding would pass the width;
                // the new row restarts at the left padding and moves down by maxHeight plus
                // verticalSpacing.
                if (posX + childWidth + paddingRight > width) {
                    posX = paddingLeft;
                    paddingTop = paddingTop + maxHeight + verticalSpacing;
                    maxHeight = childHeight;
                }
                view.layout(posX, paddingTop, posX + childWidth, paddingTop + childHeight);
                posX += childWidth + horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize with a desired size of 0 returns the spec size only for an EXACTLY spec and
        // 0 otherwise, so rows are computed against a real width only when the width is fixed or
        // match_parent.
        int width = resolveSize(0, widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int rowTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int maxHeight = 0;
        int childCount = getChildCount();
        int rowMaxHeight = 0;
        int posX = paddingLeft;
        // Counts rows and starts at 1, so with no children the height is just the vertical padding.
        int columnCount = 1;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            maxHeight = Math.max(childHeight, maxHeight);
            rowMaxHeight = Math.max(childHeight, rowMaxHeight);
            // With width 300, padding 10 on each side, spacing 8 and children 120 wide: the first
            // fits (120 < 280, posX 138), the second fits (120 < 152, posX 266), and the third
            // does not (120 < 24 fails), so it opens a row with posX 138.
            if (childWidth < width - paddingRight - posX) {
                posX += childWidth + horizontalSpacing;
            }else{
                if (childWidth < width - paddingLeft - paddingRight) {
                    columnCount++;
                }else{
                    columnCount++;
                }
                posX = childWidth + paddingLeft + horizontalSpacing;
                rowTop += rowMaxHeight + verticalSpacing;
                rowMaxHeight = childHeight;
            }
        }
        // Height is the top of the last row plus its tallest child plus the bottom padding;
        // for example, a last row at 96 px, 40 px tall, and 8 px padding give 144 px before resolveSize.
        setMeasuredDimension(width, resolveSize(rowTop + rowMaxHeight + paddingBottom, heightMeasureSpec));
    }

    /**
     * No requestLayout is called here, so a new spacing takes effect only on the next measure and
     * layout pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Like the horizontal setter, this only stores the value for the next measure and layout pass.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}

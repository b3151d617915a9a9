/*
 * Adds spacing around RecyclerView grid cells, given a margin and a column count. Every cell gets
 * a top margin and no bottom. Every column gets a left margin, and only the last column also gets
 * a right margin, so both outer edges and each gap get one margin. Example with spanCount 3 and
 * margin 8: position 2 gets left 8, right 8, and position 4 gets left 8, right 0.
 */
package com.welrirex.imagechoose.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridSpacingDecoration
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int margin;
    private int spanCount;

    public GridSpacingDecoration(int margin, int spanCount) {
        this.margin = margin;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Adapter position of the cell. count is the number of currently attached children, not
        // the adapter's item count.
        int pos = parent.getChildPosition(view);
        int count = parent.getChildCount();
        if ((pos + 1) / spanCount == 0) {
            // top edge
            outRect.top = margin;
            outRect.bottom = 0;
        } else if ((pos + 1) / spanCount == count / spanCount) {
            // item in the bottom row
            outRect.top = margin;
            outRect.bottom = 0;
        } else {
            outRect.top = margin;
            outRect.bottom = 0;
        }
        // Column index is pos % spanCount; 0 is the first column and spanCount - 1 the last.
        if (pos % spanCount == 0) {
            // left edge
            outRect.left = margin;
            outRect.right = 0;
        } else if (pos % spanCount == spanCount - 1) {
            // item in the right edge
            outRect.left = margin;
            outRect.right = margin;
        } else {
            outRect.left = margin;
            outRect.right = 0;
        }
    }
}

package com.galvonex.ui.todonoticenew.category.flowlayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in rows, left aligned, starting a new row when the next item does not fit the
 * width; the rows scroll vertically. Rows are placed by a FlowLayoutPlacer.
 */
public class FlowDragLayoutManager extends RecyclerView.LayoutManager {

    /**
     * State shared with the placer while rows are laid out and scrolled.
     */
    public static class FlowLayoutState {
        /**
         * 0 spread, 1 left, 2 right, 3 centered.
         */
        public int alignment = 1;
        public int anchorPosition;
        public boolean isCachePass;
        public boolean isLayoutPass;
        public int lineTop;
        public int scrollDirection;
        public int scrollOffset;
    }

    private final FlowLayoutState layoutState = new FlowLayoutState();
    private final FlowLayoutCallback placer = new FlowLayoutPlacer();
    private final List<View> lineViews = new ArrayList<>();
    private int contentHeight;
    private int scrolled;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    public FlowLayoutState getLayoutState() {
        return layoutState;
    }

    public int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getDecoratedWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    public int getHeightWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    public int getTopWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedTop(child) - lp.topMargin;
    }

    public int getBottomWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedBottom(child) + lp.bottomMargin;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        placer.reset();
        lineViews.clear();
        scrolled = 0;
        layoutState.isLayoutPass = true;
        layoutState.isCachePass = false;
        layoutState.scrollOffset = 0;
        layoutState.lineTop = getPaddingTop();
        int lineWidth = 0;
        int available = getAvailableWidth();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedWidth(child);
            if (!lineViews.isEmpty() && lineWidth + width > available) {
                placer.layoutChildren(lineViews, recycler, this, true);
                lineWidth = 0;
            }
            lineViews.add(child);
            lineWidth += width;
        }
        if (!lineViews.isEmpty()) {
            placer.layoutChildren(lineViews, recycler, this, false);
        }
        contentHeight = layoutState.lineTop + getPaddingBottom();
        layoutState.isLayoutPass = false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxScroll = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(maxScroll, scrolled + dy));
        int consumed = target - scrolled;
        scrolled = target;
        layoutState.scrollDirection = consumed > 0 ? 1 : -1;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}

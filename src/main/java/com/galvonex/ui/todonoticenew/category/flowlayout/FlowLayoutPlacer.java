/*
 * Places the views of one RecyclerView row at a time for FlowDragLayoutManager in one of four
 * alignments. It also keeps the bounds of views that scroll off the top, by adapter position, so
 * they can be rebuilt when scrolling back. The layout manager hands each row to layoutChildren,
 * which picks a placement routine from the layout state's alignment. Every routine sends each view
 * through layoutChild, which either lays it out or, in a cache pass, records its rect and recycles
 * it. recycleOverflow drops views past the top or bottom edge and caches bounds for those leaving
 * the top; recycleTop reads that cache backwards from anchorPosition to re-add them, all driven by
 * the shared layout state's lineTop, scrollOffset, pass flags and scroll direction.
 */
package com.galvonex.ui.todonoticenew.category.flowlayout;

import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for positioning child views for the specified constraints.
 */
public class FlowLayoutPlacer implements FlowLayoutCallback {

    /**
     * Cached bounds keyed by adapter position; filled by the cache pass and by recycleOverflow,
     * and consumed entry by entry in recycleTop.
     */
    private SparseArray<ViewState> viewStates = new SparseArray<>();
    /**
     * Created lazily in obtainState, so its capacity is the child count at the first call and does
     * not change afterwards.
     */
    private Pools.SimplePool<ViewState> recyclePool;
    /**
     * Scratch list so views are collected during the scan and removed after it; removing inside
     * the loop would shift the getChildAt indices being walked.
     */
    private List<View> detachedViews = new ArrayList<>();
    /**
     * Largest row size seen so far; starting at MIN_VALUE means the first row always raises it and
     * sets the recycler view cache size.
     */
    private int maxChildCount = Integer.MIN_VALUE;


    private static final class ViewState {
        Rect rect = new Rect();
        /**
         * True only for the view that starts its row; recycleTop lifts lineTop by one view height
         * when it reaches such a view, so each row moves lineTop once.
         */
        boolean needsRelayout;


        ViewState() {

        }

        void setNeedsRelayout(boolean needsRelayout) {
            this.needsRelayout = needsRelayout;
        }
    }

    /**
     * Reuses a pooled ViewState when one is free, otherwise allocates; a reused state still
     * carries its old rect and flag, which every caller overwrites.
     */
    private ViewState obtainState(FlowDragLayoutManager layoutManager) {
        if (recyclePool == null) {
            recyclePool = new Pools.SimplePool<>(layoutManager.getChildCount());
        }
        ViewState state = recyclePool.acquire();
        return state != null ? state : new ViewState();
    }

    private void layoutChild(int left, int top, int right, int bottom, View child,
                             FlowDragLayoutManager layoutManager, RecyclerView.Recycler recycler,
                             boolean firstRowIndex) {

        FlowDragLayoutManager.FlowLayoutState layoutState = layoutManager.getLayoutState();
        // In a layout pass, or when neither flag is set, the view is attached at the given bounds;
        // in a cache pass only its bounds are stored under its adapter position and the view is
        // recycled, so nothing is shown.
        if (layoutState.isLayoutPass) {
            layoutManager.layoutDecoratedWithMargins(child, left, top, right, bottom);
        } else if (layoutState.isCachePass) {
            ViewState state = obtainState(layoutManager);
            // firstRowIndex is true for the item at list index 0, marking the row's first view for
            // recycleTop.
            state.setNeedsRelayout(firstRowIndex);
            state.rect.set(left, top, right, bottom);
            viewStates.put(layoutManager.getPosition(child), state);
            layoutManager.removeAndRecycleView(child, recycler);
        } else {
            layoutManager.layoutDecoratedWithMargins(child, left, top, right, bottom);
        }
    }

    private void cacheChild(View child, FlowDragLayoutManager layoutManager, boolean needsRelayout) {
        ViewState state = obtainState(layoutManager);
        state.setNeedsRelayout(needsRelayout);
        // Takes the bounds the view already has on screen, margins and decorations included,
        // rather than computing new ones.
        layoutManager.getDecoratedBoundsWithMargins(child, state.rect);
        viewStates.put(layoutManager.getPosition(child), state);
    }

    private void releaseState(ViewState state) {
        // SimplePool.release throws IllegalStateException when the same instance is already
        // pooled; the exception is printed and ignored, and when the pool is full the state is
        // just not kept.
        try {
            recyclePool.release(state);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lays out all {@code itemViews} from left to right.
     * All {@code itemViews} are horizontally centered.
     */
    private void layoutCentered(List<View> itemViews, FlowDragLayoutManager layoutManager, RecyclerView.Recycler recycler) {
        int childrenTotalWidth = 0;
        for (View child : itemViews) {
            childrenTotalWidth += layoutManager.getDecoratedWidth(child);
        }
        // Half of the leftover width goes before the first view. Example: available width 300 and
        // views totalling 200 give an offset of 50, so the row starts 50 px past the left padding;
        // a row wider than the space gets a negative offset.
        int childStartLeftOffset = (layoutManager.getAvailableWidth() - childrenTotalWidth) / 2;
        int childLeft = layoutManager.getPaddingLeft() + childStartLeftOffset;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            int width = layoutManager.getDecoratedWidth(child);
            int height = layoutManager.getHeightWithMargins(child);
            int childTop = layoutManager.getLayoutState().lineTop;

            int childRight = childLeft + width;
            int childBottom = childTop + height;
            layoutChild(childLeft, childTop, childRight, childBottom, child, layoutManager, recycler, i == 0);
            childLeft = childRight;
        }
    }

    /**
     * Lays out all {@code itemViews} from left to right.
     */
    private void layoutSpread(List<View> itemViews, FlowDragLayoutManager layoutManager, boolean isRowFull, RecyclerView.Recycler recycler) {
        layoutManager.getLayoutState();
        int childFreeSpace = 0;
        // Gaps are added only for a partly filled row with two or more views; a full row or a
        // single view is packed from the left padding.
        if (itemViews.size() > 1 && !isRowFull) {
            int childrenTotalWidth = 0;
            for (View view : itemViews) {
                childrenTotalWidth += layoutManager.getDecoratedWidth(view);
            }
            // Leftover width is split evenly between neighbouring views, truncated by integer
            // division. Example: available 300 and three views totalling 240 give (300 - 240) / 2
            // = 30 px per gap.
            childFreeSpace = (layoutManager.getAvailableWidth() - childrenTotalWidth) / (itemViews.size() - 1);
        }
        int childLeft = layoutManager.getPaddingLeft();
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            int width = layoutManager.getDecoratedWidth(child);
            int height = layoutManager.getHeightWithMargins(child);
            int childTop = layoutManager.getLayoutState().lineTop;

            int childRight = childLeft + width;
            int childBottom = childTop + height;
            layoutChild(childLeft, childTop, childRight, childBottom, child, layoutManager, recycler, i == 0);

            childLeft = childRight + childFreeSpace;
        }
    }

    /**
     * Lays out all {@code itemViews} from right to left.
     */
    private void layoutRightAligned(List<View> itemViews, FlowDragLayoutManager layoutManager, RecyclerView.Recycler recycler) {
        // Walks the row backwards from the right padding edge so the last view hugs the right side
        // and each earlier view ends where the next begins; the i == 0 flag still marks the list's
        // first view.
        int lastChildRight = layoutManager.getWidth() - layoutManager.getPaddingRight();
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            View child = itemViews.get(i);
            int width = layoutManager.getDecoratedWidth(child);
            int height = layoutManager.getHeightWithMargins(child);

            int childTop = layoutManager.getLayoutState().lineTop;
            int childLeft = lastChildRight - width;
            int childBottom = childTop + height;

            layoutChild(childLeft, childTop, lastChildRight, childBottom, child, layoutManager, recycler, i == 0);
            lastChildRight = childLeft;
        }
    }

    /**
     * Lays out all {@code itemViews} from left to right.
     */
    private void layoutLeftAligned(List<View> itemViews, FlowDragLayoutManager layoutManager, RecyclerView.Recycler recycler) {
        int lastChildRight = layoutManager.getPaddingLeft();
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            int width = layoutManager.getDecoratedWidth(child);
            int height = layoutManager.getHeightWithMargins(child);
            int childLeft = lastChildRight;
            int childTop = layoutManager.getLayoutState().lineTop;
            int childRight = childLeft + width;
            int childBottom = childTop + height;
            layoutChild(childLeft, childTop, childRight, childBottom, child, layoutManager, recycler, i == 0);
            lastChildRight = childRight;
        }
    }

    @Override
    public void recycleTop(RecyclerView.Recycler recycler, RecyclerView.State state, FlowDragLayoutManager layoutManager) {
        FlowDragLayoutManager.FlowLayoutState layoutState = layoutManager.getLayoutState();
        // Walks positions downward from the anchor, placing each cached view just above lineTop,
        // and stops once lineTop shifted by scrollOffset reaches the top padding.
        for (int i = layoutState.anchorPosition; i >= 0; i--) {
            ViewState viewState = viewStates.get(i);
            Rect rect = viewState.rect;
            int viewHeight = (rect.bottom - rect.top);

            if ((layoutState.lineTop + layoutState.scrollOffset) <= layoutManager.getPaddingTop()) {
                break;
            }

            View child = recycler.getViewForPosition(i);
            // Added at index 0 so children stay ordered top to bottom, the order recycleOverflow
            // assumes when it scans from either end.
            layoutManager.addView(child, 0);
            layoutManager.measureChildWithMargins(child, 0, 0);
            // The view keeps its cached left and right but is stacked against the current lineTop,
            // with its bottom on lineTop.
            layoutManager.layoutDecoratedWithMargins(child, rect.left, layoutState.lineTop - viewHeight, rect.right, layoutState.lineTop);
            // Views of one row share lineTop until the row's first view; positions are walked
            // downward, so that view comes last in its row and only then does lineTop rise.
            // Example: row 7, 8, 9 of height 40 with lineTop 200 places 9, 8 and 7 at 160..200,
            // then sets lineTop to 160.
            if (viewState.needsRelayout) {
                layoutState.lineTop -= viewHeight;
            }
            // The entry is returned to the pool and removed so a later call cannot replay it.
            releaseState(viewState);
            viewStates.remove(i);
        }
    }

    @Override
    public void layoutChildren(List<View> viewsCachedForLine, RecyclerView.Recycler recycler, FlowDragLayoutManager layoutManager, boolean complete) {
        FlowDragLayoutManager.FlowLayoutState layoutState = layoutManager.getLayoutState();
        // Alignment 0 spreads, 1 left-aligns, 2 right-aligns and 3 centres; any other value places
        // nothing but still runs the steps below.
        switch (layoutState.alignment) {
            case 0:
                layoutSpread(viewsCachedForLine, layoutManager, complete, recycler);
                break;
            case 3:
                layoutCentered(viewsCachedForLine, layoutManager, recycler);
                break;
            case 2:
                layoutRightAligned(viewsCachedForLine, layoutManager, recycler);
                break;
            case 1:
                layoutLeftAligned(viewsCachedForLine, layoutManager, recycler);
                break;
        }

        // Equivalent to isLayoutPass or not a cache pass, the cases in which layoutChild really
        // placed the views; the next row then starts at this row's last view bottom, while a pure
        // cache pass leaves lineTop alone. The list must not be empty here.
        if (layoutManager.getLayoutState().isLayoutPass ||
                (!layoutManager.getLayoutState().isLayoutPass && !layoutManager.getLayoutState().isCachePass)) {
            View lastView = viewsCachedForLine.get(viewsCachedForLine.size() - 1);
            layoutManager.getLayoutState().lineTop = layoutManager.getBottomWithMargins(lastView);
        }
        // Grows the recycler's view cache to the largest row size seen; it is never shrunk here.
        if (viewsCachedForLine.size() > maxChildCount) {
            maxChildCount = viewsCachedForLine.size();
            recycler.setViewCacheSize(maxChildCount);
        }
        // The caller's list is emptied so it can be refilled with the next row.
        viewsCachedForLine.clear();
    }


    @Override
    public void reset() {
        for (int i = 0; i < viewStates.size(); i++) {
            ViewState state = viewStates.get(i, null);
            if (state != null) {
                releaseState(state);
            }
        }
        // All cached bounds are dropped, so recycleTop can only rebuild positions cached after
        // this call.
        viewStates.clear();
    }

    @Override
    public void recycleOverflow(RecyclerView.Recycler recycler, RecyclerView.State state, FlowDragLayoutManager lm) {
        if (lm.getChildCount() == 0) {
            return;
        }

        FlowDragLayoutManager.FlowLayoutState layoutState = lm.getLayoutState();
        // A negative scroll offset recycles nothing.
        if (layoutState.scrollOffset < 0) {
            return;
        }

        // Direction -1 drops views from the end of the child list whose top, shifted by
        // scrollOffset, is at or below the bottom padding edge; the scan stops at the first view
        // still visible.
        if (layoutState.scrollDirection == -1) {
            for (int i = lm.getChildCount() - 1; i >= 0; i--) {
                View child = lm.getChildAt(i);
                if ((lm.getTopWithMargins(child) + layoutState.scrollOffset) < lm.getHeight() - lm.getPaddingBottom()) {
                    break;
                }
                detachedViews.add(child);
            }
        } else if (layoutState.scrollDirection == 1) {
            // Starts at MAX_VALUE so the first cached view is flagged as the start of a row.
            int previousChildTop = Integer.MAX_VALUE;
            for (int i = 0; i < lm.getChildCount(); i++) {
                View child = lm.getChildAt(i);
                // Direction 1 drops views from the start whose bottom, after scrollOffset, is at
                // or above the top padding, caching their bounds for recycleTop.
                if ((lm.getBottomWithMargins(child) - layoutState.scrollOffset) > lm.getPaddingTop()) {
                    break;
                }
                int childTop = lm.getTopWithMargins(child);
                // A change of top marks a new row; only that view gets needsRelayout, matching the
                // flag layoutChild sets for list index 0.
                if (childTop != previousChildTop) {
                    this.cacheChild(child, lm, true);
                } else {
                    this.cacheChild(child, lm, false);
                }
                previousChildTop = childTop;
                detachedViews.add(child);
            }
        }

        for (View view : detachedViews) {
            lm.removeAndRecycleView(view, recycler);
        }
        detachedViews.clear();
    }
}

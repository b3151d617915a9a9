/*
 * Calls onLoadMore when a RecyclerView stops scrolling with its last item visible. onScrolled
 * records the last visible adapter position, detecting the layout manager type on its first call
 * and keeping it. onScrollStateChanged then compares that position with the item count once
 * scrolling is idle. Subclasses override the empty onLoadMore to fetch the next page, and an
 * unsupported layout manager makes onScrolled throw.
 */
package com.galvonex.ui.activity.announcement;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private String TAG = getClass().getSimpleName();

    /**
     * Holds the latest state from onScrollStateChanged. 0 equals RecyclerView.SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;

    // 布局管理器的类型（用枚举）
    protected LayoutManagerType layoutType;

    /**
     * 最后一个的位置
     */
    private int lastVisiblePosition;

    /**
     * 最后一个可见的item的位置
     */
    private int[] lastPositions;

    /**
     * 枚举类型（LinearLayoutManager线性布局管理器，GridLayoutManager网格布局管理器，
     * StaggeredGridLayoutManager 瀑布式布局管理器）
     *
     */
    public enum LayoutManagerType {
        LINEAR, GRID, STAGGERED_GRID
    }

    /**
     * Empty hook for subclasses. It fires on every idle state reached while the last item is
     * visible, so it can be called again for the same page.
     */
    public void onLoadMore() {
    }

    /**
     * Returns the largest entry. The array must be non-empty because index 0 seeds the maximum;
     * for example, {7, 9, 8} gives 9.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;

        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
        int visibleItemCount = layoutMgr.getChildCount();
        int totalItemCount = layoutMgr.getItemCount();

        // With no children, or while a scroll is still moving or settling, no check is made.
        if (visibleItemCount <= 0 || scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        // lastVisiblePosition starts at 0 and is only set in onScrolled. Example: with 20 items,
        // loading waits until it reaches 19.
        if (lastVisiblePosition < totalItemCount - 1) {
            // 没有滑动到底部, 不需要加载更多
            return;
        }

        // 最后可见的itemposition与总数-1相比较, 判断是否需要加载更多
        onLoadMore();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();

        // 判断布局管理器的类型
        if (layoutType == null) {
            // The type is detected on the first scroll and kept for the life of the listener.
            if (layoutMgr instanceof LinearLayoutManager) {
                layoutType = LayoutManagerType.LINEAR;
            } else if (layoutMgr instanceof GridLayoutManager) {
                layoutType = LayoutManagerType.GRID;
            } else if (layoutMgr instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutManagerType.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        // 根据布局管理器的类型，获取最后一个item的位置
        switch (layoutType) {
            case LINEAR:
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutMgr;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                break;
            case GRID:
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutMgr;
                //通过LayoutManager找到当前显示的最后的item的position
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutMgr;
                // The array is sized to the span count once and reused on later scrolls.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                //因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                //得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // The last visible position is the largest of the per-span values.
                lastVisiblePosition = findMax(lastPositions);
                break;
            default:
                break;
        }
    }
}

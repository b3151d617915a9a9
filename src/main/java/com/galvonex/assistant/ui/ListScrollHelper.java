/*
 * Scrolls a RecyclerView so that a chosen item ends up at the top of the list. scrollTo compares
 * the target with the layout manager's visible range: items above are scrolled to directly,
 * visible items are moved up by their child's top offset, and items below are first brought into
 * view. For a smooth scroll to an item below, a pending flag and position are stored, and the
 * scroll listener registered in the constructor reissues a smooth scroll on the next scroll state
 * change, which then takes the visible-item branch and pins the item at the top.
 */
package com.galvonex.assistant.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 滚动辅助类
 */
public class ListScrollHelper {
    private final static String TAG = ListScrollHelper.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean smoothScroll = true;
    private boolean pendingScroll;
    private int pendingPosition;

    public ListScrollHelper(RecyclerView recyclerView,
                            LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        registerScrollListener();
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (pendingScroll) {
                    // Cleared before rescrolling so the second pass runs once; the reissued call
                    // sets it again only if the item is still below the visible range.
                    pendingScroll = false;
                    smoothScrollTo(pendingPosition);
                }
            }
        });
    }

    public void scrollTo(int position, boolean smooth) {
        smoothScroll = smooth;
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

        if (position < firstVisibleItemPos) { // position在上面不可视区域
            // 直接滚动到 position
            if (smooth)
                recyclerView.smoothScrollToPosition(position);
            else
                recyclerView.scrollToPosition(position);
        } else if (position <= lastVisibleItemPos) { // position在可视区域
            // 求出position 与 首个显示的 view 的位置差
            int index = position - firstVisibleItemPos;
            // index is the child's offset from the first visible item, and the bound check guards
            // against the layout manager's range and the child list disagreeing. Example: first
            // visible 10 and target 12 give child 2, whose top distance is then scrolled away.
            if (index >= 0 && index < recyclerView.getChildCount()) {
                // 获取需要移动的距离
                int distance = recyclerView.getChildAt(index).getTop();
                if (smooth)
                    recyclerView.smoothScrollBy(0, distance);
                else
                    recyclerView.scrollBy(0, distance);
            }
        } else { // position在下面不可视区域
            // 先滚动到 position，滚动状态变化后再次滚动使其置顶
            pendingPosition = position;
            // Only smooth scrolls schedule the second pass; the non-smooth branch places the item
            // at the top directly with a zero offset.
            pendingScroll = smooth;
            if (smooth)
                recyclerView.smoothScrollToPosition(position);
            else
                layoutManager.scrollToPositionWithOffset(position, 0);

        }
    }

    public void smoothScrollTo(int position) {
        scrollTo(position, true);
    }
}

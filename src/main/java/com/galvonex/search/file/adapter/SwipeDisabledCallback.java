/*
 * ItemTouchHelper callback that turns every drag and swipe gesture off, so a RecyclerView it is
 * attached to keeps its rows fixed.
 */
package com.galvonex.search.file.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 禁用拖动和滑动效果的ItemTouchHelper回调
 */
public class SwipeDisabledCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 禁用所有拖动和滑动效果
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // 禁用拖动
        return false;
    }

    /**
     * With zero swipe flags ItemTouchHelper has no swipe to report, so this empty body has no
     * effect.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 禁用滑动
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 禁用长按拖动
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 禁用滑动
        return false;
    }

    /**
     * Only delegates, keeping the library's default reset of the row view after a touch
     * interaction.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }
}

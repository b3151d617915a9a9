/*
 * Sets up RecyclerView drag-to-reorder through ItemTouchHelper and passes each move to an
 * ItemMoveListener. A long press starts a drag in any of the four directions, and swiping is
 * turned off. The listener receives adapter positions and is expected to update its data.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖动条目回调
 */

public class ReorderTouchCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener mHandler;

    public ReorderTouchCallback(ItemMoveListener handler) {
        mHandler = handler;
    }

    /**
     * 控制拖动和滑动的方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // A swipe mask of zero, together with isItemViewSwipeEnabled returning false, means
        // ItemTouchHelper starts no swipes, so onSwiped is reached only if these settings change.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }


    /**
     * 长按拖动时候的回调
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mHandler.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the listener must already
        // have moved the item in its data.
        return true;
    }

    /**
     * 拖动条目滑动时候的回调
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mHandler.onItemDismiss(viewHolder.getAdapterPosition());
    }

}

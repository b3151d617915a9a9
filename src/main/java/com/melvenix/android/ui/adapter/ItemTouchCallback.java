/*
 * Configures ItemTouchHelper so rows can only be dragged up or down, never swiped and never
 * started by long press, so the host must start drags itself. Each drag step is forwarded to the
 * given MoveListener as source and target adapter positions.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表项拖拽移动的回调
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private AppCenterEnterpriseAdapter.MoveListener moveListener;

    //构造函数
    public ItemTouchCallback(AppCenterEnterpriseAdapter.MoveListener moveListener)
    {
        this.moveListener=moveListener;
    }

    //允许哪些方向的移动
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Packs the up and down directions for the drag action state only, leaving no swipe
        // directions.
        int mDragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return  makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, mDragFlags);
    }

    //侧滑状态
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    //长按状态下是否可以拖拽
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        moveListener.onItemMove(source.getAdapterPosition(),target.getAdapterPosition());
        // Returning true accepts the move so the helper keeps the drag going; the listener has
        // already received both adapter positions.
        return true;//支持移动
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        //侧滑时触发
    }
}

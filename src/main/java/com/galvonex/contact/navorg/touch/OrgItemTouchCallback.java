/*
 * ItemTouchHelper callback that lets rows be dragged up and down. It offers no swipe directions
 * and disables long-press drag, so a drag must be started explicitly through the helper. Each move
 * records the source and target positions and asks the listener to reorder. When the drag ends,
 * clearView reports the last target position through onDropped.
 */
package com.galvonex.contact.navorg.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galvonex.contact.navorg.callback.ItemTouchListener;
import com.galvonex.utils.touch.ItemTouchViewHolder;

public class OrgItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener listener;
    private int fromPosition, toPosition;

    public OrgItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // toPosition keeps the last onMove target. If no move happened in this drag, it still
        // holds the value from an earlier drag, or 0.
        listener.onDropped(toPosition);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        fromPosition = source.getAdapterPosition();
        toPosition = target.getAdapterPosition();
        // The listener's return value tells the helper whether the move took place.
        return listener.moveItem(source.getAdapterPosition(), target
                .getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag or swipe starting notifies the holder. Returning to idle does not, and row
        // visuals are reset in clearView through the superclass.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder holder = (ItemTouchViewHolder) viewHolder;
                holder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipe flags are 0, so the helper does not start swipes for these rows.
        listener.onItemSelected(direction);
    }
}

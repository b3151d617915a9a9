package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * One board column. While an item of it is dragged, the item is moved in the adapter to the
 * place under the finger. BoardView moves a drag between columns with removeDragItem and
 * insertDragItem. A column holds at most MAX_ITEM_COUNT tiles (the screen fills columns by
 * eight); inserting into a full column hands back a displaced tile.
 */
public class DragItemRecyclerView extends RecyclerView {

    public interface ItemDragListener {
        void onDragStarted(int itemPosition, float x, float y);

        void onDragging(int itemPosition, float x, float y);

        void onDragEnded(int newItemPosition);
    }

    private static final int MAX_ITEM_COUNT = 8;

    private enum DragState {
        DRAG_STARTED, DRAGGING, DRAG_ENDED
    }

    private DragItemAdapter adapter;
    private ItemDragListener listener;
    private DragFloatView dragFloatView;
    private DragState dragState = DragState.DRAG_ENDED;
    private long dragItemId = NO_ID;
    private int dragItemPosition = NO_POSITION;
    private boolean dragEnabled = true;

    public DragItemRecyclerView(Context context) {
        super(context);
    }

    public DragItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (DragItemAdapter) adapter;
    }

    public void setDragItemListener(ItemDragListener listener) {
        this.listener = listener;
    }

    public void setDragItem(DragFloatView dragFloatView) {
        this.dragFloatView = dragFloatView;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragState != DragState.DRAG_ENDED;
    }

    public long getDragItemId() {
        return dragItemId;
    }

    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    public void setDelClickListener(OnClickListener listener) {
        if (adapter != null) {
            adapter.setDelClickListener(listener);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * x and y are the touch position in the column container.
     */
    public boolean startDrag(View itemView, long itemId, float x, float y) {
        int pos = adapter == null ? NO_POSITION : adapter.getPositionForItemId(itemId);
        if (!dragEnabled || pos == NO_POSITION || isDragging()) {
            return false;
        }
        dragState = DragState.DRAG_STARTED;
        dragItemId = itemId;
        dragItemPosition = pos;
        if (dragFloatView != null) {
            dragFloatView.startDrag(itemView, x, y);
        }
        adapter.setDragItemId(itemId);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDragStarted(pos, x, y);
        }
        invalidate();
        return true;
    }

    /**
     * x and y are the touch position in the column container; a header above the list is taken
     * off before the tile under the finger is looked up.
     */
    public void updateDragPosition(float x, float y) {
        if (!isDragging()) {
            return;
        }
        dragState = DragState.DRAGGING;
        if (dragFloatView != null) {
            dragFloatView.setPosition(x, y);
        }
        dragItemPosition = adapter.getPositionForItemId(dragItemId);
        View child = findChildViewUnder(x - getLeft(), y - getTop());
        if (child != null) {
            int newPos = getChildAdapterPosition(child);
            if (newPos != NO_POSITION && dragItemPosition != NO_POSITION && newPos != dragItemPosition) {
                adapter.changeItemPosition(dragItemPosition, newPos);
                dragItemPosition = newPos;
            }
        }
        if (listener != null) {
            listener.onDragging(dragItemPosition, x, y);
        }
        invalidate();
    }

    public void endDrag() {
        if (!isDragging()) {
            return;
        }
        dragState = DragState.DRAG_ENDED;
        if (dragFloatView != null) {
            dragFloatView.endDrag();
        }
        int pos = adapter.getPositionForItemId(dragItemId);
        dragItemId = NO_ID;
        adapter.setDragItemId(NO_ID);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDragEnded(pos);
        }
        invalidate();
    }

    /**
     * Takes the dragged tile out of this column when the drag moves to another one. The float
     * view keeps showing it; null when this column is not dragging.
     */
    public Object removeDragItem() {
        if (!isDragging()) {
            return null;
        }
        int pos = adapter.getPositionForItemId(dragItemId);
        if (pos == NO_POSITION) {
            return null;
        }
        dragState = DragState.DRAG_ENDED;
        dragItemId = NO_ID;
        adapter.setDragItemId(NO_ID);
        return adapter.removeItem(pos);
    }

    /**
     * Puts a dragged tile into this column at the place under (x, y), given relative to the list,
     * and continues the drag here. With no tile under the finger it goes first when the drag came
     * from above (movingRight) and last otherwise. When the column was full, its tile on the side
     * the drag came from is taken out and handed back.
     */
    public Object insertDragItem(float x, float y, Object item, long itemId, boolean movingRight) {
        if (adapter == null || item == null) {
            return null;
        }
        int pos;
        View child = findChildViewUnder(x, y);
        if (child != null && getChildAdapterPosition(child) != NO_POSITION) {
            pos = getChildAdapterPosition(child);
        } else {
            pos = movingRight ? 0 : adapter.getItemCount();
        }
        boolean full = adapter.getItemCount() >= MAX_ITEM_COUNT;
        adapter.addItem(pos, item);
        Object displaced = null;
        if (full) {
            int last = adapter.getItemCount() - 1;
            int out = movingRight ? 0 : last;
            if (out == pos) {
                out = movingRight ? 1 : last - 1;
            }
            displaced = adapter.removeItem(out);
            if (out < pos) {
                pos--;
            }
        }
        dragState = DragState.DRAGGING;
        dragItemId = itemId;
        dragItemPosition = pos;
        adapter.setDragItemId(itemId);
        adapter.notifyDataSetChanged();
        return displaced;
    }

    public void appendItem(Object item) {
        if (adapter != null) {
            adapter.addItem(adapter.getItemCount(), item);
        }
    }

    public void prependItem(Object item) {
        if (adapter != null) {
            adapter.addItem(0, item);
        }
    }

    public Object removeFirstItem() {
        return adapter == null ? null : adapter.removeItem(0);
    }

    public Object removeItem(int pos) {
        return adapter == null ? null : adapter.removeItem(pos);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public Object getItem(int position) {
        return adapter.getItemList().get(position);
    }
}

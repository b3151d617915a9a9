package com.galvonex.utils.drag;

/**
 * Told when a dragged list item moves from one position to another.
 */
public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}

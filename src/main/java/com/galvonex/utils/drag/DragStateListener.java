package com.galvonex.utils.drag;

/**
 * A list row that shows when it is picked up for dragging and when it is let go.
 */
public interface DragStateListener {
    void onItemSelected();

    void onItemClear();
}

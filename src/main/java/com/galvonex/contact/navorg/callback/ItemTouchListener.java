package com.galvonex.contact.navorg.callback;

/**
 * Receives the drag events of OrgItemTouchCallback: a move between two rows, the drop, and a
 * swipe.
 */
public interface ItemTouchListener {
    boolean moveItem(int fromPosition, int toPosition);

    void onDropped(int position);

    void onItemSelected(int newTargetMode);
}

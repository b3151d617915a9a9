package com.galvonex.utils.touch;

/**
 * A list row that shows when a drag or swipe on it begins.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();
}

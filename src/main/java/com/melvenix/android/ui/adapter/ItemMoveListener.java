/*
 * Callback contract reporting that a list item moved or was dismissed.
 */
package com.melvenix.android.ui.adapter;

/**
 * Move 事件数据返回
 */

public interface ItemMoveListener {
    //移动
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

/*
 * Item callbacks plus refresh and mark-read or mark-unread actions for the mark list.
 */
package com.melvenix.android.ui.presenter;

public interface MarkView extends ItemCallbackView {
    void onRefresh();

    void onMarkRead();

    void onMarkUnread();
}

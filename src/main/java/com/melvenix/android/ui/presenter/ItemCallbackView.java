/*
 * Click and long-click callbacks for list items of type M.
 */
package com.melvenix.android.ui.presenter;

public interface ItemCallbackView<M> extends BaseView {
    void onItemClick(int position, M item);
    boolean onItemLongClick(int position, M item);
}

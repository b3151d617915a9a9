package com.galvonex.ui.adapter.appcenter;

/**
 * Click on a row of a ViewHolderFactory list: the bound item and the row's view type.
 */
public interface OnItemClickListener<T> {

    void onClick(T item, int viewType);
}

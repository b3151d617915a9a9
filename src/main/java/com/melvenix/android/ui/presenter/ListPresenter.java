/*
 * Abstract presenter for a sortable, editable list of EnterpriseSortItemWrapper items. It keeps
 * one view of type V set by setView. Subclasses supply loading, the add, remove, update and move
 * events, edit mode, selection and ordering changes. The view stays null until setView is called,
 * so subclasses must not touch it earlier.
 */
package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.model.EnterpriseSortItemWrapper;

import java.util.List;

public abstract class ListPresenter<V> implements BaseView {
    /**
     * Typed by the subclass, so any screen type can be held without a cast.
     */
    protected V view = null;

    /**
     * Replaces any earlier view; passing null detaches it.
     */
    public void setView(V view) {
        this.view = view;
    }

    public abstract void loadData();
    public abstract void showItems(List<EnterpriseSortItemWrapper> items);
    public abstract void onItemAdded(int position, EnterpriseSortItemWrapper item);
    public abstract void onItemRemoved(int position, EnterpriseSortItemWrapper item);
    public abstract void onItemUpdated(int position, EnterpriseSortItemWrapper item);
    public abstract void onItemMoved(int fromPosition, int toPosition, EnterpriseSortItemWrapper item);
    public abstract void setEditMode(boolean isEdit);
    public abstract void onItemSelected(EnterpriseSortItemWrapper item);
    public abstract void onItemDeselected(EnterpriseSortItemWrapper item);

    // Row events of the sortable app list (EnterpriseSortPresenter maps the screen's calls here).
    public abstract void onItemClick(int position, EnterpriseSortItemWrapper item);
    public abstract void onItemAction(int position, EnterpriseSortItemWrapper item);
    public abstract void onEmptyAction(int position);
    public abstract void onAppStatusChanged(EnterpriseSortItemWrapper item);
    public abstract void resetDisplayItems();
    public abstract void onSortItemSelected(EnterpriseSortItemWrapper item);
    public abstract void onOrderChanged(List<EnterpriseSortItemWrapper> items);
    public abstract void onItemSubscribed(int position, EnterpriseSortItemWrapper item);
}

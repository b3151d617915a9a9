package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.model.ListItem;

import java.util.List;

/**
 * Base for list presenters; view stays null until setView is called, so subclasses must not touch
 * it before then.
 */
public abstract class ListPresenter<V> implements BaseView {
    protected V view = null;

    public void setView(V view) {
        this.view = view;
    }

    public abstract void loadData();
    public abstract void showItems(List<ListItem> items);
    public abstract void onItemAdded(int position, ListItem item);
    public abstract void onItemRemoved(int position, ListItem item);
    public abstract void onItemUpdated(int position, ListItem item);
    /**
     * Moves pass both indices so the view can animate from the old slot to the new one.
     */
    public abstract void onItemMoved(int fromPosition, int toPosition, ListItem item);
    public abstract void setEditMode(boolean isEdit);
    public abstract void onItemSelected(ListItem item);
    public abstract void onItemDeselected(ListItem item);
}

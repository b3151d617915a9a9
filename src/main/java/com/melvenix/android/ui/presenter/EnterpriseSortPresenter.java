package com.melvenix.android.ui.presenter;

import android.content.Context;

import com.melvenix.android.ui.model.EnterpriseSortItemWrapper;

import java.util.List;

/**
 * Presenter of EnterpriseSortActivity (the enterprise's opened apps, sortable by app managers).
 * The list logic is PortalEditPresenter's; this class gives it the names the screen calls.
 */
public class EnterpriseSortPresenter extends PortalEditPresenter {

    public EnterpriseSortPresenter(Context context) {
        super(context);
    }

    /** A row was dragged to a new place; the order is sent by saveSort. */
    public void moveItem(int fromPosition, int toPosition, EnterpriseSortItemWrapper item) {
        onItemMoved(fromPosition, toPosition, item);
    }

    /** Opens the app's detail page. */
    public void openItem(int position, EnterpriseSortItemWrapper item) {
        onItemClick(position, item);
    }

    /** The row's first long-press action: loads the app's open scope to change it. */
    public void deleteItem(EnterpriseSortItemWrapper item) {
        onSortItemSelected(item);
    }

    /** Removes the app from the enterprise (after the screen's confirmation). */
    public void removeItem(int position, EnterpriseSortItemWrapper item) {
        onItemSubscribed(position, item);
    }

    /** The row's action button: opens, launches or removes the app by its state. */
    public void addItem(int position, EnterpriseSortItemWrapper item) {
        onItemAction(position, item);
    }

    /** Sends the order the user arranged. */
    public void saveSort(List<EnterpriseSortItemWrapper> items) {
        onOrderChanged(items);
    }

    /** An app came back from the app screen: its new request status is taken over. */
    public void addPortal(EnterpriseSortItemWrapper item) {
        onAppStatusChanged(item);
    }

    /** Drops the dragged order and shows the last loaded one again. */
    public void discardSort() {
        resetDisplayItems();
    }
}

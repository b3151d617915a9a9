/*
 * Generic ListView adapter that keeps its rows in a list guarded by mLock. Subclasses supply
 * bindView, and getView inflates layoutRes whenever no recycled view is passed, then binds.
 * setItems and reset change the contents under the lock and then notify the list.
 */
package com.dornemex.eas.eclite.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Object mLock = new Object();

    /**
     * getItems hands out this live list, so changes made through it bypass the lock and the change
     * notification.
     */
    protected List<T> items = new LinkedList<T>();
    protected Context context;
    protected int layoutRes;

    public BaseListAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindView(T data, View view, int position);

    public void setItems(List<T> datas) {
        synchronized (mLock) {
            items.clear();
            // Null or empty input leaves the adapter empty.
            if (datas != null && datas.size() > 0) {
                items.addAll(datas);
            }
        }
        // Notification happens after the lock is released.
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The ID is the position, so IDs are not stable when items are added or removed.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        T item = getItem(position);
        if (view != null) {
            bindView(item, view, position);
        } else {
            // Inflating with a null parent means the root's layout_* attributes from the XML are
            // not applied.
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            bindView(item, view, position);
        }
        return view;
    }

    public void reset() {
        synchronized (mLock) {
            items.clear();
        }
        notifyDataSetChanged();
    }

}

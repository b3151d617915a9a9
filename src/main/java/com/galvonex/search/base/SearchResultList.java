/*
 * Base list adapter for search results, keeping one list of SearchResult items guarded by mLock.
 * appendItems adds a batch and sorts it for the known search kinds, setItems replaces the
 * contents, and reset empties them; each of these can trigger notifyDataSetChanged. The fragment
 * reads the live list through getDataList to flag or deduplicate items in place.
 */
package com.galvonex.search.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.SearchResult;
import com.galvonex.search.SearchParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchResultList extends BaseAdapter {

    protected final Object mLock = new Object();
    protected final int viewTypeCount = 2;
    protected final int TYPE_DEFAULT = 0;
    protected final int TYPE_APP = 1;
    protected List<SearchResult> dataList = new ArrayList<>();
    protected SearchParam searchParams;
    protected Context mContext;
    // 表示列表是否无限。
    protected boolean isUnlimited;

    /**
     * params must not be null; its limit sets isUnlimited, so a limit of 0 gives true and 10 gives
     * false.
     */
    public SearchResultList(Context ct, SearchParam params) {
        mContext = ct;
        searchParams = params;
        if (searchParams.getLimit() <= 0) {
            isUnlimited = true;
        } else {
            isUnlimited = false;
        }
    }

    public List<SearchResult> getDataList() {
        // The lock covers only fetching the reference; callers get the live list and iterate or
        // change it outside the lock.
        synchronized (mLock) {
            return dataList;
        }
    }

    public void setSearchParams(SearchParam searchParams) {
        this.searchParams = searchParams;
    }

    public void setItems(List<SearchResult> items) {
        synchronized (mLock) {
            dataList.clear();
            if (items != null && items.size() > 0) {
                dataList.addAll(items);
            }
        }
        // The notify runs outside the lock, after the contents have been swapped.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getViewTypeCount默认返回1，值必须大于等于1.
        // 这里由于有两种类型的对象，所以改为2.
        return viewTypeCount;
    }

    /**
     * Returns null here, so getItem returns null unless a subclass overrides this.
     */
    public SearchResult getItemAt(int position){return null;}

    public void reset() {
        synchronized (mLock) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<SearchResult> items, boolean isNotify) {
        synchronized (mLock) {
            // For each listed search kind the merged list is sorted by SearchResult's natural
            // order; for any other kind, or with no params, items keep the order they arrived in.
            dataList.addAll(items);
            if (searchParams != null) {
                if (searchParams.isSearchContacts()) {
                    Collections.sort(dataList);
                } else if (searchParams.isSearchGroup()) {
                    Collections.sort(dataList);
                } else if (searchParams.isTaskSearch()) {
                    Collections.sort(dataList);
                } else if (searchParams.isSearchMessages()) {
                    Collections.sort(dataList);
                } else if (searchParams.isScheduleSearch()) {
                    Collections.sort(dataList);
                } else if (searchParams.isSearchPortal()) {
                    Collections.sort(dataList);
                } else if (searchParams.isSearchFiles()) {
                    Collections.sort(dataList);
                }
            }
        }
        // Passing false lets the caller change the list further and notify once.
        if (isNotify) notifyDataSetChanged();
    }
}

package com.galvonex.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless adapter over a list of items: each loaded page is appended to data and the footer
 * follows the page's size.
 */
public abstract class BaseRecyclerAdapter<T> extends BaseEndlessAdapter {

    protected List<T> data = new ArrayList<>();

    @Override
    public int getDataCount() {
        return data.size();
    }

    /**
     * Page 0 replaces the rows, any later page is appended.
     */
    public void onPageLoaded(int page, List<T> items) {
        if (page == 0) {
            data.clear();
        }
        int count = items == null ? 0 : items.size();
        if (count > 0) {
            data.addAll(items);
        }
        notifyDataSetChanged();
        onLoadResult(page, count);
    }

    /**
     * Drops every row and lets scrolling request pages again.
     */
    public void reset() {
        data.clear();
        reset(false);
        notifyDataSetChanged();
    }
}

/*
 * Attaches a header or footer view to a RecyclerView whose adapter is a FileListAdapter. Any other
 * adapter, or no adapter, is ignored.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtils {

    public static void addHeaderView(RecyclerView recyclerView, View headerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof FileListAdapter) {
            FileListAdapter listAdapter = (FileListAdapter) adapter;
            // A header is added only when there is none, so repeated calls keep a single header,
            // while footers get no such count check.
            if (listAdapter.getHeaderViewsCount() == 0 ) {
                listAdapter.addHeaderView(headerView);
            }
        }
    }

    public static void addFooterView(RecyclerView recyclerView, View footerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof FileListAdapter) {
            FileListAdapter listAdapter = (FileListAdapter) adapter;
            listAdapter.addFooterView(footerView);
        }
    }
}

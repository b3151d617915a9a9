package com.melvenix.android.ui.view2;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays an adapter's views out in a vertical LinearLayout as rows of columnCount equal cells, for
 * grids that live inside a scrolling page. The rows are rebuilt when the adapter reports a change;
 * each cell's tag holds its adapter position and a click on it goes to the click listener.
 * recycle() stops listening to the adapter.
 */
public class LinearGridView {

    private final LinearLayout container;
    private BaseAdapter adapter;
    private int columnCount = 1;
    private int horizontalSpacing;
    private int verticalSpacing;
    private View.OnClickListener onClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutViews();
        }

        @Override
        public void onInvalidated() {
            layoutViews();
        }
    };

    public LinearGridView(LinearLayout container) {
        this.container = container;
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount > 0 ? columnCount : 1;
        layoutViews();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        layoutViews();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        layoutViews();
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layoutViews();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        layoutViews();
    }

    public void recycle() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
        container.removeAllViews();
    }

    private void layoutViews() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            int column = i % columnCount;
            if (column == 0) {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParams.topMargin = verticalSpacing;
                }
                container.addView(row, rowParams);
            }
            View cell = adapter.getView(i, null, row);
            cell.setTag(i);
            if (onClickListener != null) {
                cell.setOnClickListener(onClickListener);
            }
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (column > 0) {
                cellParams.leftMargin = horizontalSpacing;
            }
            row.addView(cell, cellParams);
        }
        // The last row keeps empty weight slots so its cells have the same width as above.
        if (row != null) {
            for (int c = row.getChildCount(); c < columnCount; c++) {
                LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                fillParams.leftMargin = horizontalSpacing;
                row.addView(new View(container.getContext()), fillParams);
            }
        }
    }
}

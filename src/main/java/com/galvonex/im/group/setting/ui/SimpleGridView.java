/*
 * A vertical `LinearLayout` that lays adapter views out as a grid of equal-width cells. It builds
 * one horizontal row per `numColumns` items, and each cell has weight 1 within a row whose weight
 * sum is `numColumns`.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleGridView extends LinearLayout {
    int numColumns = 2;
    Adapter2 adapter;

    public SimpleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }


    private void populateRows() {
        if (adapter != null) {
            int adapterCount = adapter.getCount();
            int rowCount = 0;
            // Rounds up. For example, 5 items in 2 columns gives 5/2 + 1 = 3 rows, and items 0–1,
            // 2–3 and 4 go to rows 0, 1 and 2 through `i / numColumns`. The last cell then takes
            // half the width.
            switch (adapterCount % numColumns) {
                case 0:
                    rowCount = adapterCount / numColumns;
                    break;
                default:
                    rowCount = adapterCount / numColumns + 1;
                    break;
            }
            List<LinearLayout> rows = new ArrayList<LinearLayout>();
            for (int row = 0; row < rowCount; row++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setWeightSum(numColumns);
                rows.add(rowLayout);
                addView(rowLayout, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            for (int i = 0; i < adapterCount; i++) {
                LinearLayout row = rows.get(i / numColumns);
                row.addView(adapter.getView(i, row), params);
            }
            rows.clear();
        }
    }


    public int getNumColumns() {
        return numColumns;
    }

    public void setAdapter(Adapter2 adap) {
        // Clears earlier rows first, so each new adapter rebuilds the grid instead of adding to
        // it.
        removeAllViews();
        adapter = adap;
        populateRows();
    }


    public void setNumColumns(int nuColumns) {
        // Zero falls back to 2 columns. The new value is used only on the next `setAdapter`, since
        // rows are built there.
        this.numColumns = nuColumns == 0 ? 2 : nuColumns;
    }


    public interface Adapter2 {
        int getCount();

        View getView(int position, ViewGroup parent);
    }
}

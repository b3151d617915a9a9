/*
 * Builds a grid inside a vertical LinearLayout by adding horizontal row layouts and filling them
 * with cell views from a BaseAdapter. The constructor registers a one-shot global layout listener.
 * Once the container has been measured, that listener derives the column width, unless one was set
 * earlier, and then runs initView. initView also runs when an adapter is attached and whenever the
 * adapter's observer reports a change. Each rebuild collects the existing rows and cells and hands
 * them back to the adapter as convertViews. Setters for spacing, count and width only store
 * values, so they take effect on the next rebuild.
 */
package com.melvenix.android.ui.view2;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * 采用LinearLayout 模拟GridView的功能
 */
public class AdapterGridLayout {

    private LinearLayout container;
    private BaseAdapter adapter;
    /**
     * Applied to each row as it is created or reused, so a change affects rows built after it.
     */
    private int gravity = Gravity.CENTER_VERTICAL;
    private int columnCount = 4;
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    /**
     * Zero or below means "not yet known". The first layout pass then computes it, and initView
     * does nothing until it is positive.
     */
    private int columnWidth = -1;
    private View.OnClickListener clickListener;
    private OnColumnWidthListener columnListener;

    public AdapterGridLayout(LinearLayout container) {
        this.container = container;
        this.container.removeAllViews();
        this.container.setOrientation(LinearLayout.VERTICAL);
        // The listener removes itself on its first call, so the width is derived from one
        // measurement only. The older removal method is used below API 16.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    AdapterGridLayout.this.container.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    AdapterGridLayout.this.container.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                if (columnWidth <= 0) {
                    // Example: measured width 1080, padding 20 on each side, 4 columns and spacing
                    // 10 give (1080 - 30 - 40) / 4 = 252, because integer division drops the half
                    // pixel.
                    columnWidth = (AdapterGridLayout.this.container.getMeasuredWidth()
                            - (columnCount - 1) * horizontalSpacing
                            - AdapterGridLayout.this.container.getPaddingLeft()
                            - AdapterGridLayout.this.container.getPaddingRight()) / columnCount;
                    if (columnListener != null) {
                        columnListener.onColumnWidthChanged(columnWidth);
                    }
                }
                initView();
            }
        });
    }

    private LinearLayout createRow(LinearLayout layout) {
        if (layout == null) {
            layout = new LinearLayout(container.getContext());
        }
        layout.setGravity(gravity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Re-setting the same adapter does nothing. Switching unregisters the old observer first,
        // so changes in the old adapter no longer rebuild this grid.
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(mDataSetObserver);
            }
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(mDataSetObserver);
            initView();
        }
    }

    public void setColumnCount(int columnCount) {
        // Clamped to at least 1, because initView divides by the column count and takes the index
        // modulo it.
        this.columnCount = Math.max(1, columnCount);
    }

    public void setColumnWidth(int width) {
        this.columnWidth = width;
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
    }

    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
    }

    /**
     * Rebuilds every row. Old rows and cells are queued and reused in order, and poll returns null
     * once a queue is empty, which tells the adapter to inflate a new view.
     */
    public void initView() {
        if (adapter == null || columnWidth <= 0) {
            return;
        }

        // 需要复用的行
        LinkedList<LinearLayout> rowList = new LinkedList<LinearLayout>();
        // 需要复用的单元格
        LinkedList<View> cellList = new LinkedList<View>();
        // 从容器中取出的复用元素
        for (int index = 0; index < container.getChildCount(); index++) {
            View tChild = container.getChildAt(index);
            if (tChild instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) tChild;
                rowList.add(row);
                for (int cindex = 0; cindex < row.getChildCount(); cindex++) {
                    cellList.add(row.getChildAt(cindex));
                }
                row.removeAllViews();
            }
        }
        container.removeAllViews();

        // Example: 10 items in 4 columns gives ceil(2.5) = 3 rows. Only cells in row index 2 get
        // no bottom margin.
        int rowSize = (int) Math.ceil((float) adapter.getCount() / columnCount);
        LinearLayout row = null;
        int rowIndex = -1;
        for (int index = 0; index < adapter.getCount(); index++) {
            View cell = adapter.getView(index, cellList.poll(), null);
            cell.setClickable(true);
            cell.setOnClickListener(clickListener);
            ViewGroup.LayoutParams params = cell.getLayoutParams();
            LinearLayout.LayoutParams llParams;
            // Each cell is forced to a square of columnWidth. Params of another layout type are
            // replaced, because a LinearLayout row needs LinearLayout.LayoutParams for the margins
            // set below.
            if (params == null || !(params instanceof LinearLayout.LayoutParams)) {
                llParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                cell.setLayoutParams(llParams);
            } else {
                llParams = (LinearLayout.LayoutParams) params;
                llParams.width = columnWidth;
                llParams.height = columnWidth;
            }

            // The first cell of each row starts a new row and has no left margin. Every other cell
            // is offset by the horizontal spacing.
            if (index % columnCount != 0) {
                llParams.leftMargin = horizontalSpacing;
            } else {
                rowIndex++;
                llParams.leftMargin = 0;
                row = createRow(rowList.poll());
                container.addView(row);
            }
            if (rowIndex != rowSize - 1) {
                llParams.bottomMargin = verticalSpacing;
            } else {
                llParams.bottomMargin = 0;
            }
            row.addView(cell);
        }
        rowList.clear();
        cellList.clear();
    }

    /**
     * Stops reacting to adapter changes and detaches every view from the container.
     */
    public void recycle() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
            adapter = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    public interface OnColumnWidthListener {
        void onColumnWidthChanged(int width);
    }

}

package com.galvonex.ui.todonoticenew.category.flowlayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Places the rows of a FlowDragLayoutManager.
 */
public interface FlowLayoutCallback {

    void recycleTop(RecyclerView.Recycler recycler, RecyclerView.State state, FlowDragLayoutManager layoutManager);

    void layoutChildren(List<View> viewsCachedForLine, RecyclerView.Recycler recycler, FlowDragLayoutManager layoutManager, boolean complete);

    void reset();

    void recycleOverflow(RecyclerView.Recycler recycler, RecyclerView.State state, FlowDragLayoutManager lm);
}

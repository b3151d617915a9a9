/*
 * Base RecyclerView adapter that puts an optional header view in front of a list of items. When a
 * header is set, it takes adapter position 0 with view type 0, every item gets view type 1, and an
 * item's index is its position minus one. Subclasses only create and bind item holders. The header
 * holder wraps the supplied view, and the header spans the full width in grid and staggered-grid
 * layouts.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    protected List<T> items = new ArrayList<T>();
    private View mHeaderView;
    private OnItemClickListener onItemClickListener;
    public List<T> getItems() {
        return items;
    }

    /**
     * Turns the holder's layout position into an index in items, so layout position 3 with a
     * header becomes item 2.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder){
        int position=holder.getLayoutPosition();
        if(mHeaderView!=null){
            position-=1;
        }
        return position;
    }
    public abstract RecyclerView.ViewHolder createItemViewHolder( ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position,final T item);

    /**
     * The list is kept by reference and the whole adapter is redrawn.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 5 items with a header give a count of 6.
        return mHeaderView == null ? items.size() : items.size() + 1;
    }




    @Override
    public int getItemViewType(int position) {
        return (mHeaderView != null && position == 0) ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a header in a 4-span grid, position 0 gets 4 spans and every item 1;
                    // the lookup is only installed if a grid manager is already set when the
                    // adapter attaches.
                    return getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view comes ready-made, so there is nothing to bind.
        if (getItemViewType(position) == 0) {
            return;
        }
        final int dataPosition=getDataPosition(holder);
        final T data= items.get(dataPosition);

        bindItemViewHolder(holder,dataPosition,data);
        // The listener captures the index and data of this bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(dataPosition, data);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a header, getItemViewType never returns 0, so only item holders are created.
        if (mHeaderView != null && viewType == 0) {
            return new HeaderViewHolder(mHeaderView);
        }
        return createItemViewHolder(parent,viewType);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In staggered grids the full-span flag goes to whatever sits at layout position 0, which
        // is the header when one is set.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && holder.getLayoutPosition() == 0 ) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    /**
     * A null header is ignored; an accepted one is announced as an insert at position 0, or as a
     * change there when it replaces an earlier header.
     */
    public void setHeaderView(View headerView) {
        if(headerView!=null){
            boolean hadHeader = mHeaderView != null;
            mHeaderView = headerView;
            if (hadHeader) {
                notifyItemChanged(0);
            } else {
                notifyItemInserted(0);
            }
        }
    }
    public interface OnItemClickListener<T> {
        void onItemClick(int position,T t);
    }
}

/*
 * Binds the load-more footer row: each row shows the text carried by its LoadMoreItem, and tapping
 * that text calls LoadMoreListener.onLoadMore. The listener belongs to the binder, not the item,
 * so one setListener call serves every footer row. Creation and binding hand off to protected
 * methods typed to LoadMoreHolder and LoadMoreItem.
 */
package com.galvonex.contact.navorg.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.navorg.model.LoadMoreItem;

/**
 * 类声明：展示更多
 */
public class LoadMoreAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    /**
     * Read when the text is tapped, not when the row is bound, so a listener set after binding
     * still receives the click; it must be non-null by the time of the tap.
     */
    private LoadMoreListener listener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindLoadMore((LoadMoreHolder) viewHolder, (LoadMoreItem) item);
    }

    protected void bindLoadMore(@NonNull LoadMoreHolder viewHolder, @NonNull LoadMoreItem item) {
        viewHolder.loadMoreText.setText(item.getText());
        // A new click listener is attached on each bind, replacing the one a recycled holder
        // already had.
        viewHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoadMore();
            }
        });
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createLoadMoreHolder(inflater, parent);
    }

    @NonNull
    protected LoadMoreHolder createLoadMoreHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.act_organstruct_loadmore, parent, false);
        return new LoadMoreHolder(view);
    }

    class LoadMoreHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreText;

        public LoadMoreHolder(View view) {
            super(view);
            loadMoreText = view.findViewById(R.id.tv_organstruct_loadmore);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}

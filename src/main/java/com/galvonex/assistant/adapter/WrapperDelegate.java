/*
 * Gives reply binders a shared shell: a container layout with a title TextView and a FrameLayout
 * that holds the subclass's own content view. Creation asks the subclass for its content holder
 * first, then inflates the shell and adds the content view to it. Binding sets the title from
 * BaseReply, then passes the stored inner holder and the item, cast to the subclass's types, to
 * bindContent.
 */
package com.galvonex.assistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.assistant.adapter.model.BaseReply;

public abstract class WrapperDelegate<Content extends BaseReply, SubViewHolder extends RecyclerView.ViewHolder> extends me.drakeet.multitype.ItemViewBinder {

    protected abstract void bindContent(@NonNull SubViewHolder holder, @NonNull Content content);

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // call bind
        bindWrapper((WrapperViewHolder)holder, (BaseReply) item);
    }

    protected void bindWrapper(@NonNull WrapperViewHolder holder, @NonNull BaseReply item) {
        holder.titleView.setText(item.getTitle());

        //noinspection unchecked
        bindContent((SubViewHolder) holder.wrappedHolder, (Content) item);
    }

    protected abstract RecyclerView.ViewHolder createContentHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    @NonNull
    protected WrapperViewHolder createWrapperViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        RecyclerView.ViewHolder holder = createContentHolder(inflater, parent);
        return new WrapperViewHolder(inflater.inflate(R.layout.item_assistant_left_container, parent, false), holder);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createWrapperViewHolder(inflater, parent);
    }


    static class WrapperViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private FrameLayout container;

        /**
         * Kept only to hold the content views; the RecyclerView sees just the wrapper.
         */
        private RecyclerView.ViewHolder wrappedHolder;

        public WrapperViewHolder(View itemView, RecyclerView.ViewHolder wrappedHolder) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_assistant_tv_title);

            container = (FrameLayout) itemView.findViewById(R.id.item_assistant_fl_container);
            container.addView(wrappedHolder.itemView);
            this.wrappedHolder = wrappedHolder;
        }
    }
}

/*
 * Renders a PlainReply through the wrapper alone. WrapperDelegate sets the title text, and the
 * inner holder only carries an inflated layout with nothing bound to it.
 */
package com.galvonex.assistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.assistant.adapter.model.PlainReply;

public class TitleItemDelegate extends WrapperDelegate<PlainReply, TitleItemDelegate.TitleViewHolder> {
    public TitleItemDelegate() {
        super();
    }

    /**
     * Left empty because the title, the only text a PlainReply shows here, is already set in
     * bindWrapper before this runs.
     */
    @Override
    protected void bindContent(@NonNull TitleViewHolder holder, @NonNull PlainReply content) {

    }

    @Override
    protected RecyclerView.ViewHolder createContentHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createTitleViewHolder(inflater, parent);
    }

    protected TitleViewHolder createTitleViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_assistant_title, parent, false));
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }

    }
}

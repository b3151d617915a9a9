/*
 * Binds plain String items, such as those added by putKeyedItem, straight into a single TextView
 * from its own layout. It skips the title wrapper that WrapperDelegate subclasses use.
 */
package com.galvonex.assistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;

public class SentenceItemDelegate extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts hold because the adapter registers this binder for String.class and every
        // holder comes from createSentenceViewHolder.
        bindSentence((SentenceViewHolder)holder, (String) item);
    }

    protected void bindSentence(@NonNull SentenceViewHolder holder, @NonNull String sentence) {
        holder.setSentence(sentence);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createSentenceViewHolder(inflater, parent);
    }

    @NonNull
    protected SentenceViewHolder createSentenceViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SentenceViewHolder(inflater.inflate(R.layout.item_assistant_right, parent, false));
    }

    static class SentenceViewHolder extends RecyclerView.ViewHolder {

        private TextView sentenceView;

        /**
         * Private, but reachable from the enclosing delegate because it is a nested class, so
         * holders are built from there.
         */
        private SentenceViewHolder(View itemView) {
            super(itemView);
            sentenceView = (TextView) itemView.findViewById(R.id.item_assistant_tv_sentence);
        }

        private void setSentence(String sentence) {
            sentenceView.setText(sentence);
        }
    }
}

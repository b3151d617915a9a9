/*
 * Base for per-type chat item views: ChatAdapter sets direction and adapter on the shared
 * instance, then calls createViewHolder and bindViewHolder.
 */
package com.galvonex.im.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvonex.im.chat.adapter.base.ChatItemCallback;

public abstract class ItemViewProvider<T, V extends RecyclerView.ViewHolder> {

    /**
     * Side decoded by the last ChatAdapter.providerAt call for this instance: -1, 0 or 1.
     */
    public int direction = -1;
    ChatAdapter adapter;

    @NonNull
    protected abstract V createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, int direction);

    protected abstract void bindViewHolder(@NonNull V holder, @NonNull T item, ChatItemCallback config);

    @NonNull
    protected final ChatAdapter getAdapter() {
        return adapter;
    }

    /**
     * Read at call time, so it follows later inserts and removals and can be NO_POSITION.
     */
    protected final int getPosition(@NonNull RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }


}

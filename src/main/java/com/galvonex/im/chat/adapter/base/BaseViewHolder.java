package com.galvonex.im.chat.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one message's content view. BaseMsgDelegate puts its itemView into the bubble of the
 * shared message frame.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

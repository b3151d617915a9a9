package com.galvonex.im.chat.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.im.chat.adapter.base.BaseViewHolder;
import com.galvonex.im.chat.adapter.listener.MergeMsgListeners;
import com.galvonex.im.chat.entity.MergeMessageWrapper;

/**
 * Binds a merged forward: its title and the summary of the merged messages.
 */
public class MergeMsgHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView contentView;
    private MergeMsgListeners.MergeMsgListener listener;

    public MergeMsgHolder(Activity activity, View view, MergeMsgListeners.MergeMsgListener listener) {
        super(view);
        this.listener = listener;
        titleView = (TextView) view.findViewById(R.id.merge_msg_title);
        contentView = (TextView) view.findViewById(R.id.merge_msg_content);
    }

    public void bind(final MergeMessageWrapper msg) {
        titleView.setText(msg.name);
        contentView.setText(msg.content);
        itemView.setTag(msg);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick((MergeMessageWrapper) v.getTag());
                }
            }
        });
    }
}

/*
 * Renders one lab row: the item's small icon becomes the background of the picture view, the title
 * and content fill two text views, and a tap on the row reports the bound item to the listener.
 */
package com.galvonex.ui.activity.lab.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class LabViewHolder extends RecyclerView.ViewHolder {
    private TextView mTitleTv;
    private ImageView picView;
    private TextView contentView;
    /**
     * This field hides the inherited itemView and holds the same view passed to the constructor.
     */
    private View itemView;

    public LabViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        picView = (ImageView) itemView.findViewById(R.id.pic);
        mTitleTv = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);
    }

    public void bind(final LabItem item, final LabClickListener listener) {
        // A null item leaves every view as it is.
        if (item != null) {
            picView.setBackgroundResource(item.getResId());
            // Null or empty strings are shown as "", so text from a row bound earlier is always
            // replaced.
            mTitleTv.setText(!TextUtils.isEmpty(item.getLabTitle()) ? item.getLabTitle() : "");
            contentView.setText(!TextUtils.isEmpty(item.getLabContent()) ? item.getLabContent() : "");
            // When the listener is null, no new click handler is set, and any handler from an
            // earlier bind of this holder stays.
            if (listener != null) {
                // A new handler is made on each bind and captures that bind's item, so a tap
                // always reports the item currently shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }
}

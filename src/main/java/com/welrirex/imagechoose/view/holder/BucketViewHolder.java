package com.welrirex.imagechoose.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of the album list: the album's cover, name and picture count, and the mark of the album
 * on show.
 */
public class BucketViewHolder {
    public static final int LAYOUT_ID = com.hqy.yzj.R.layout.atto_multi_image_list_item;
    public ImageView imageView;
    public TextView nameView;
    public TextView countView;
    public ImageView selectedView;

    public BucketViewHolder(View itemView) {
        imageView = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_folder_image);
        nameView = (TextView) itemView.findViewById(com.hqy.yzj.R.id.item_text);
        countView = (TextView) itemView.findViewById(com.hqy.yzj.R.id.item_count);
        selectedView = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_selected);
    }
}

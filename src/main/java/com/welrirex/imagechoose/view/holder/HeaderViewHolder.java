package com.welrirex.imagechoose.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * The first cell of the picker grid: the camera tile.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = com.hqy.yzj.R.layout.atto_multi_image_camera_layout;
    public ImageView imageView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_image);
    }
}

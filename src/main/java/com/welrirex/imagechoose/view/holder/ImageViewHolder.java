package com.welrirex.imagechoose.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * A picture cell of the picker grid: the picture, its check box, the shade over a chosen picture
 * and the cell's content frame.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_ID = com.hqy.yzj.R.layout.atto_multi_image_item;
    public ImageView imageView;
    public CheckBox checkBox;
    public View maskView;
    public View contentView;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_image);
        checkBox = (CheckBox) itemView.findViewById(com.hqy.yzj.R.id.item_check);
        maskView = itemView.findViewById(com.hqy.yzj.R.id.item_mask);
        contentView = itemView.findViewById(com.hqy.yzj.R.id.content);
    }
}

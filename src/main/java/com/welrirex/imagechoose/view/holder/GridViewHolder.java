/*
 * Caches the views of one image cell in the selection grid: the thumbnail, the checkbox, the
 * selection layout and the content view. layoutId names the layout the adapter must inflate, since
 * the ids looked up here come from it.
 */
package com.welrirex.imagechoose.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class GridViewHolder extends RecyclerView.ViewHolder {
    public static final int layoutId = com.hqy.yzj.R.layout.atto_multi_image_grid_layout;

    public ImageView image;
    public CheckBox checkBox;
    public View selectLayout;
    public View contentView;

    public GridViewHolder(View itemView) {
        super(itemView);

        image = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_image);
        checkBox = (CheckBox) itemView.findViewById(com.hqy.yzj.R.id.item_check);
        selectLayout = itemView.findViewById(com.hqy.yzj.R.id.select_layout);
        contentView = itemView.findViewById(com.hqy.yzj.R.id.content);
    }
}

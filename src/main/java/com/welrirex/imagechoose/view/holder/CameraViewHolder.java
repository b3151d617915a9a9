/*
 * Holds the camera tile of an image grid: the adapter inflates layoutId, and the constructor
 * caches the tile's image view so binding avoids repeated lookups.
 */
package com.welrirex.imagechoose.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class CameraViewHolder extends RecyclerView.ViewHolder {
    public static final int layoutId = com.hqy.yzj.R.layout.atto_multi_image_camera_layout;

    public ImageView image;

    public CameraViewHolder(View itemView) {
        super(itemView);

        image = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_image);
    }
}

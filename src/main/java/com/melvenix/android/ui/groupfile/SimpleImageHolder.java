/*
 * Image grid cell holder like MultiImageHolder that only fixes the image height and leaves scale
 * type, background and visibility as the layout sets them.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class SimpleImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public CheckBox checkBox;
    public TextView checkView;
    public View selectLayout;

    /**
     * Same layout as MultiImageHolder.layoutResId, so both holders expect the same view ids.
     */
    public static int layoutResId = R.layout.multi_image_grid_layout;

    public SimpleImageHolder(View itemView, int imageHeight) {

        super(itemView);

        imageView = itemView.findViewById(R.id.item_image);
        checkBox = itemView.findViewById(R.id.item_check);
        selectLayout = itemView.findViewById(R.id.select_layout);
        checkView = itemView.findViewById(R.id.tv_check);

        // Width fills the parent and height is the caller's value in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        imageView.setLayoutParams(params);
    }

}

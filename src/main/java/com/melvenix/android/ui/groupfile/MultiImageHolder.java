/*
 * Image grid cell holder. It fixes the image height given by the caller and starts with the
 * selection controls hidden.
 */
package com.melvenix.android.ui.groupfile;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class MultiImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public CheckBox checkBox;
    public TextView checkView;
    public View selectLayout;

    /**
     * Layout the caller should inflate for this holder; SimpleImageHolder points at the same
     * layout.
     */
    public static int layoutResId = R.layout.multi_image_grid_layout;

    /**
     * imageHeight is in pixels and replaces the image's layout params, so any size from the XML is
     * lost.
     */
    public MultiImageHolder(View itemView, int imageHeight) {

        super(itemView);

        imageView = itemView.findViewById(R.id.item_image);
        checkBox = itemView.findViewById(R.id.item_check);
        selectLayout = itemView.findViewById(R.id.select_layout);
        checkView = itemView.findViewById(R.id.tv_check);

        // Full width and caller height make every cell the same height regardless of the image's
        // aspect ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The checkbox and check label start INVISIBLE, not GONE, so they still keep their space
        // in the layout.
        checkBox.setVisibility(View.INVISIBLE);
        imageView.setBackgroundColor(Color.WHITE);
        checkView.setVisibility(View.INVISIBLE);
    }

}

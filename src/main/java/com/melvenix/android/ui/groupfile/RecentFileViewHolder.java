/*
 * Holds the views of one grid cell built from ITEM_LAYOUT_ID and sizes its thumbnail and selection
 * overlay to a given height. The constructor looks up the image, check box, check text and
 * duration views, then makes the check text visible.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class RecentFileViewHolder extends RecyclerView.ViewHolder {
    public static int ITEM_LAYOUT_ID = R.layout.multi_media_video_grid_layout;
    public ImageView thumbImage;
    public CheckBox checkBox;
    public View selectLayout;
    public TextView checkText, durationText;

    public RecentFileViewHolder(View itemView, int width) {
        super(itemView);
        thumbImage = (ImageView) itemView.findViewById(R.id.item_image);
        checkBox = (CheckBox) itemView.findViewById(R.id.item_check);
        selectLayout = itemView.findViewById(R.id.select_layout);
        checkText = (TextView) itemView.findViewById(R.id.tv_check);
        durationText = (TextView) itemView.findViewById(R.id.tv_during);
        // The width argument becomes the height of both the thumbnail and the select overlay,
        // whose widths fill the parent; passing 120 px gives 120 px tall cells, cropped from the
        // center.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, width);
        thumbImage.setLayoutParams(paramsImg);
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        checkText.setVisibility(View.VISIBLE);
        selectLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
    }
}

/*
 * RecyclerView row holder for a GIF expression grid cell that exposes its image and caption views
 * through getters.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

public class GifExpressionHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView textView;

    /**
     * The ids match those used by GifContainerHolder, so both can bind the same cell layout.
     */
    public GifExpressionHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        textView = itemView.findViewById(R.id.status_gif_expression_gridview_textview);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}

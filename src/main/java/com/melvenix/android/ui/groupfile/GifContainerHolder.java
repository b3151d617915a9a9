/*
 * RecyclerView row holder for a GIF cell. It uses the same image and text ids as
 * GifExpressionHolder and adds an rl_container layout.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class GifContainerHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView textView;
    private RelativeLayout containerLayout;

    /**
     * Only imageView is reachable from outside; the text and container views stay private.
     */
    public GifContainerHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        textView = itemView.findViewById(R.id.status_gif_expression_gridview_textview);
        containerLayout = itemView.findViewById(R.id.rl_container);
    }

    public ImageView getImageView() {
        return imageView;
    }

}

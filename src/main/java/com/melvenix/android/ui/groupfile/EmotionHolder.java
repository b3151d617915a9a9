/*
 * RecyclerView row holder for a single emotion image, looked up once and reached through
 * getImageView.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;

public class EmotionHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;

    public EmotionHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.iv_emotion);
    }

    public ImageView getImageView() {
        return imageView;
    }
}

/*
 * Shows a list of image URLs, loading each into its row's image view with an empty-picture
 * placeholder; the caller's row layout is looked up for an ImageView with the id imageview.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;

public class ImageUrlAdapter extends BaseListAdapter<String> {

    public ImageUrlAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void bindView(String itemData, View view, int position) {
        // The holder is cached in the view tag, so the lookup runs once per row view.
        ImageViewHolder holder = (ImageViewHolder) view.getTag();
        if (holder == null) {
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        }
        ImageLoader.loadImageWithPlaceholder(context, itemData,
                holder.imageView, R.drawable.ic_default_empty);
    }
    private class ImageViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.imageview);
        }
    }
}

/*
 * Fills one grid page of emoji cells from a list of wrappers and picks each cell's layout by the
 * wrapper's view type. Type 0 shows a bundled icon resource, type 1 a custom image and type 2 an
 * animated expression with a caption. Types 1 and 2 load a thumbnail from the base URL plus the
 * thumb path through the image loader, and fall back to the icon resource when the path is empty.
 * setItems must be called before the adapter is attached, since the item count reads the list
 * directly.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.EmotionHolder;
import com.melvenix.android.ui.groupfile.GifContainerHolder;
import com.melvenix.android.ui.groupfile.GifExpressionHolder;
import com.melvenix.android.ui.model.EmotionGifWrapper;
import com.melvenix.android.ui.view.emotion.ItemClickListener;

import java.util.List;

public class EmotionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry carries the item, the base URL of its category and its view type.
     */
    private List<EmotionGifWrapper> items;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public EmotionItemAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<EmotionGifWrapper> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The view type comes from the wrapper, so onCreateViewHolder and onBindViewHolder both switch
     * on the same 0, 1 and 2 values.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmotionGifWrapper wrapper = items.get(position);
        // Switching on the holder's type keeps each cast matched to the holder class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            // default emoji
            case 0:
                EmotionHolder defaultHolder = (EmotionHolder) holder;
                defaultHolder.getImageView().setImageResource(wrapper.getEmotionDataItem().getIconResource());

                break;
            // custom images
            case 1:
                GifContainerHolder customHolder = (GifContainerHolder) holder;
                customHolder.getImageView().setBackgroundResource(R.drawable.bg_custom_emotion_item_image);

                // A null or empty thumbnail path shows the icon resource; otherwise the URL is the
                // base URL followed directly by the path, with no separator added.
                if (TextUtils.isEmpty(wrapper.getEmotionDataItem().getThumbUrl())) {
                    customHolder.getImageView().setImageResource(wrapper.getEmotionDataItem().getIconResource());
                } else {
                    // Source disk caching keeps the fetched file for later binds, and the
                    // placeholder shows while it loads.
                    ImageLoader.createImageRequest(mContext)
                            .load(wrapper.getBaseUrl() + wrapper.getEmotionDataItem().getThumbUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.common_img_place_pic)
                            .into(customHolder.getImageView());
                }
                break;
            // animated expressions
            case 2:
                GifExpressionHolder gifExpressionHolder = (GifExpressionHolder) holder;
                gifExpressionHolder.getImageView().setBackgroundResource(R.drawable.bg_gifexpression_item_image);
                // The caption comes from the item's info field.
                gifExpressionHolder.getTextView().setText(wrapper.getEmotionDataItem().getInfo());

                if (TextUtils.isEmpty(wrapper.getEmotionDataItem().getThumbUrl())) {
                    gifExpressionHolder.getImageView().setImageResource(wrapper.getEmotionDataItem().getIconResource());
                } else {
                    ImageLoader.createImageRequest(mContext)
                            .load(wrapper.getBaseUrl() + wrapper.getEmotionDataItem().getThumbUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.common_img_place_pic)
                            .into(gifExpressionHolder.getImageView());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // Each view type maps to its own layout and holder class; a type outside 0 to 2 leaves
        // holder null.
        switch (viewType) {
            case 0:
                itemView = View.inflate(parent.getContext(), R.layout.emotion_char_grid_item_layout, null);
                holder = new EmotionHolder(itemView);
                break;
            case 1:
                itemView = View.inflate(parent.getContext(), R.layout.gridview_custom_emotion, null);
                holder = new GifContainerHolder(itemView);
                break;
            case 2:
                itemView = View.inflate(parent.getContext(), R.layout.gridview_gif_expression, null);
                holder = new GifExpressionHolder(itemView);
                break;
            default:
                break;
        }

        return holder;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

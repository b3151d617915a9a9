/*
 * RecyclerView adapter that shows ImageSelection items as square thumbnails, each one third of the
 * screen width. Binding loads each local file through Glide. A tap on a row is reported through
 * ItemEventListener with event type 0 and the bound position. setItems copies the list without
 * notifying, so the caller refreshes the view.
 */
package com.welrirex.imagechoose.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.view.holder.ImageViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageAdapter
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ImageSelection> items = new ArrayList<>();
    private Context mContext;
    private int width;
    private ItemEventListener listener;

    public ImageAdapter(Context context) {
        this.mContext = context;
        // Cell edge in pixels. For example, a 1080 px wide screen gives 360 px squares.
        this.width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setOnItemListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder itemHolder = (ImageViewHolder) holder;
        // One square params object is shared by the image and content views, so both get the same
        // size.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, width);
        itemHolder.imageView.setLayoutParams(llp);
        itemHolder.contentView.setLayoutParams(llp);
        String url = items.get(position).imageInfo.getUrl();
        int rotateDegree = items.get(position).imageInfo.getRotateDegree();
        final ImageUrl2 imageUrl = new ImageUrl2(url);
        imageUrl.setRotateDegree(rotateDegree);
        imageUrl.setSize(items.get(position).imageInfo.getSize());
        itemHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemHolder.checkBox.setVisibility(View.VISIBLE);
        Glide.with(mContext).load("file://" + url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(R.drawable.image_default_pic).centerCrop().into(itemHolder.imageView);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setOnItemListener to have been called before any tap, since the listener
                // is used without a check. The position is the one captured at bind time.
                listener.onItemEvent(v, 0, position);
            }
        });
        // The selection mask is always hidden here, so this adapter draws no checked state.
        itemHolder.maskView.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(mContext).inflate(ImageViewHolder.LAYOUT_ID, parent, false);
        return new ImageViewHolder(view);
    }

    public void setItems(List<ImageSelection> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public ImageInfo getImageInfo(int position) {
        return items.get(position).imageInfo;
    }
}

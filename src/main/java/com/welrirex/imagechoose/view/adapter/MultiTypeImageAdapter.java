/*
 * Grid adapter whose position 0 is a header cell and whose other positions are selectable image
 * cells, all squares one third of the screen width. The entry at items index 0 fills the header
 * slot; image positions index items directly. Taps on the header or an image are reported with
 * event type 1. Checkbox toggles flip the item's checked flag in place and report event type 2
 * with the new state as an extra value.
 */
package com.welrirex.imagechoose.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.model.ImageSelection;
import com.welrirex.imagechoose.model.ImageUrl2;
import com.welrirex.imagechoose.view.holder.HeaderViewHolder;
import com.welrirex.imagechoose.view.holder.ImageViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hqy.yzj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MultiTypeImageAdapter
 */
public class MultiTypeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: 0 for the header, 1 for image cells.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = TYPE_HEADER + 1;
    private List<ImageSelection> items = new ArrayList<>();
    private Context mContext;
    private int width;
    private ItemEventListener listener;

    public MultiTypeImageAdapter(Context context) {
        this.mContext = context;
        this.width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setOnItemListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the entry in place. Positions at or past the end are ignored. Does not notify, so
     * the caller refreshes the row.
     */
    public void updateItem(int position, ImageSelection item) {
        if (position < items.size()) {
            items.remove(position);
            items.add(position, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Every other position is an image cell.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
                headerHolder.imageView.setLayoutParams(lp);
                headerHolder.itemView.setLayoutParams(lp);
                headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Header taps report type 1 with position 0. The listener is
                            // null-checked here.
                            listener.onItemEvent(v, 1, position);
                        }
                    }
                });
                break;
            case TYPE_ITEM:
                final ImageViewHolder itemHolder = (ImageViewHolder) holder;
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
                // Loaded as a bitmap without Glide's centerCrop. The CENTER_CROP scale type set
                // just above does the cropping.
                Glide.with(mContext).load("file://" + url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                        .placeholder(R.drawable.image_default_pic).into(itemHolder.imageView);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is used without a check, so it must be set before an image
                        // is tapped.
                        listener.onItemEvent(v, 1, position);
                    }
                });
                //设置是否被选中
                itemHolder.checkBox.setChecked(items.get(position).checked);
                //设置布局外围的灰度阴影
                itemHolder.maskView.setLayoutParams(llp);
                // A checked item gets a translucent black mask with alpha 0x55; an unchecked one
                // gets the transparent colour resource.
                if (items.get(position).checked) {
                    itemHolder.maskView.setBackgroundColor(0x55000000);
                } else {
                    itemHolder.maskView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
                itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped in the adapter's own list before the listener is
                        // told, so the listener receives the new state. The mask and checkbox only
                        // change at the next bind.
                        items.get(position).checked = !items.get(position).checked;
                        if (listener != null) {
                            listener.onItemEvent(v, 2, position, items.get(position).checked);
                        }
                        // Runs after the selection change has already been reported. A missing
                        // file only shows a toast; it does not undo the toggle.
                        File file = new File(imageUrl.getOriginalUrl());
                        if (!file.exists()) {
                            Toast.makeText(mContext, mContext.getString(R.string.picture_choose_8), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("Multi", file.getPath());
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // viewType is passed as if it were a position. getItemViewType(0) gives TYPE_HEADER and
        // getItemViewType(1) gives TYPE_ITEM, which matches the two codes.
        switch (getItemViewType(viewType)) {
            case TYPE_HEADER:
                view = LayoutInflater.from(mContext).inflate(HeaderViewHolder.LAYOUT_ID, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(mContext).inflate(ImageViewHolder.LAYOUT_ID, parent, false);
                holder = new ImageViewHolder(view);
                break;
            default:
                break;
        }
        // Stays null for any view type other than the two codes.
        return holder;
    }

    /**
     * Copies the entries into the adapter's own list without notifying. The first entry fills the
     * header slot.
     */
    public void setItems(List<ImageSelection> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public ImageInfo getImageInfo(int position) {
        return items.get(position).imageInfo;
    }
}

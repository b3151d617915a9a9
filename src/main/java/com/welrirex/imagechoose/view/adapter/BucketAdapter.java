/*
 * Adapter for a list of album folders. Each row shows a GalleryInfo's cover image through Glide,
 * its display name, its image count, and a marker on the row at selectedIndex. setBuckets replaces
 * the data and setSelection moves the marker. Neither one notifies the list view, so the caller
 * has to refresh it. getItem returns the bucket id rather than the GalleryInfo.
 */
package com.welrirex.imagechoose.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welrirex.imagechoose.model.GalleryInfo;
import com.welrirex.imagechoose.view.holder.BucketViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹列表适配器
 */
public class BucketAdapter extends BaseAdapter {
    /**
     * Adapter-owned list. setBuckets clears it and copies the new entries in, so the caller's list
     * object is not kept.
     */
    private List<GalleryInfo> buckets = new ArrayList<>();
    /**
     * Row that shows the selected marker. Starts at the first folder.
     */
    private int selectedIndex = 0;
    private Context mContext;

    public BucketAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return (buckets != null ? buckets.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return getBucketId2(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids are not available.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BucketViewHolder ddrs;
        // Recycles rows: the holder is stored in the view's tag and read back on reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(BucketViewHolder.LAYOUT_ID, parent,
                    false);
            ddrs = new BucketViewHolder(convertView);
            convertView.setTag(ddrs);
        } else {
            ddrs = (BucketViewHolder) convertView.getTag();
        }
        Glide.with(mContext).load("file://" + buckets.get(position).getData())
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.image_default_pic)
                .error(R.drawable.dm_img_forpic_normal).centerCrop()
                .into(ddrs.imageView);
        ddrs.nameView.setText(buckets.get(position).getBucketDisplayName());
        // Count followed by a localized suffix. For example, 12 becomes "12" plus the string from
        // picture_choose_9.
        ddrs.countView.setText(buckets.get(position).getCount() + mContext.getString(R.string.picture_choose_9));
        // Both branches set visibility, because a recycled row keeps the previous row's marker
        // state.
        if (selectedIndex == position) {
            ddrs.selectedView.setVisibility(View.VISIBLE);
        } else {
            ddrs.selectedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setBuckets(List<GalleryInfo> list) {
        this.buckets.clear();
        this.buckets.addAll(list);
    }

    public void setSelection(int position) {
        selectedIndex = position;
    }

    public Long getBucketId2(int position) {
        return buckets.get(position).getBucketId();
    }
}

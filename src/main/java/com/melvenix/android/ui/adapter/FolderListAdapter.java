package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.media.ImageBucket;
import com.melvenix.android.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media folders of the picker's folder popup: cover, name and count, with the shown folder
 * marked.
 */
public class FolderListAdapter extends BaseAdapter {
    private final Context context;
    private List<ImageBucket> buckets = new ArrayList<>();
    private int selection = 0;

    public FolderListAdapter(Context context) {
        this.context = context;
    }

    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public ImageBucket getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).bucketId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_choose_list_item, parent, false);
        }
        ImageBucket bucket = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        if (bucket.data != null) {
            ImageLoader.loadFileImage(context, new File(bucket.data), R.drawable.common_img_place_pic, cover);
        } else {
            cover.setImageResource(R.drawable.common_img_place_pic);
        }
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(bucket.bucketDisplayName);
        ((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(String.valueOf(bucket.count));
        convertView.findViewById(R.id.iv_folder_selected).setVisibility(position == selection ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

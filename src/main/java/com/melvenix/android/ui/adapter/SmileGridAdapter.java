/*
 * Shows a grid of images from an array of drawable resource ids, one cell per id. Each cell is a
 * single ImageView from the item layout, reused when the grid passes one back. Cells are sized
 * through AbsListView layout params from itemWidth and itemHeight.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hqy.yzj.R;

public class SmileGridAdapter extends BaseAdapter {
    private Context mContext;
    private int[] imageIds;

    /**
     * The defaults are raw pixel values, because AbsListView.LayoutParams takes pixels.
     */
    private int itemWidth = 44;
    private int itemHeight = 44;


    public SmileGridAdapter(Context context, int[] imageIds) {
        this.mContext = context;
        this.imageIds = imageIds;
    }

    /**
     * Call this before the grid creates its cells; the size is applied only when a cell is first
     * inflated, so recycled cells keep their old size.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the resource id; callers that need the image read
        // imageIds themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
        if (convertView == null) {
            // The item layout's root must be an ImageView, because the inflated view is cast to
            // one directly.
            imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.fag_smile_image_grid_item, null);
            imageView.setLayoutParams(params);
        } else {
            imageView = (ImageView) convertView;
        }
        int id = imageIds[position];
        imageView.setImageResource(id);
        return imageView;
    }
}

/*
 * Base ViewPager adapter that inflates one layout per page, hands the item, its image view and
 * close button to a subclass to fill, and forwards taps on the page and on the close button to
 * subclass callbacks. The item list is held by reference, and every page is rebuilt from it on
 * each data change because each page reports itself as no longer present.
 */
package com.melvenix.android.ui.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    /**
     * Replaced wholesale by setItems; it starts empty, so getCount is 0 before any items are set.
     */
    private List<T> items = new ArrayList<T>();

    private int layoutResId;
    private int pageWidth;

    public BasePagerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public abstract void bindItem(T item, ImageView imageView, View closeButton);

    public abstract void onItemClick(T item, int index);

    public abstract void onItemClose(T item, int index);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setPageWidth(int width) {
        this.pageWidth = width;
    }

    /**
     * 设置集合
     */
    public void setItems(List<T> items) {
        // Keeps the caller's list itself, so outside changes to it show up in getCount; this
        // method does not notify the pager.
        this.items = items;
    }

    public void remove(int index) {
        // Indexes at or above the current count are ignored.
        if (index < getCount()) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(layoutResId, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_pager_item);
        final View closeButton = view.findViewById(R.id.iv_ad_close);
        // Hidden by default on each new page; bindItem may show it again.
        closeButton.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // The image is resized only after setPageWidth was given a positive width; at 0 its layout
        // size is left as inflated.
        if (pageWidth > 0) {
            SystemUtils.setViewSize(imageView, 0, pageWidth);
        }

        bindItem(items.get(position), imageView, closeButton);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(items.get(position), position);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClose(items.get(position), position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, which is how remove() refreshes the remaining pages and their
        // positions.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}

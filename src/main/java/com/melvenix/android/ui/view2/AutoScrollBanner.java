package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad banner that pages through its items by itself. It is placed first in a list header
 * (bindView) and stays hidden while it has no items. The host says how an item is drawn, what a tap
 * does and what closing an item does; a closed item leaves the banner.
 */
public abstract class AutoScrollBanner {
    private final AutoScrollViewPager pager;
    private final BasePagerAdapter<Object> adapter;
    private List<Object> items = new ArrayList<>();

    public AutoScrollBanner(Context context) {
        pager = new AutoScrollViewPager(context);
        pager.setInterval(4000);
        pager.setCycle(true);
        pager.setStopScrollWhenTouch(true);
        adapter = new BasePagerAdapter<Object>(R.layout.banner_pager_item) {
            @Override
            public void bindItem(Object item, ImageView imageView, View closeButton) {
                bindItemView(item, imageView, closeButton);
            }

            @Override
            public void onItemClick(Object item, int index) {
                AutoScrollBanner.this.onItemClick(item);
            }

            @Override
            public void onItemClose(Object item, int index) {
                remove(index);
                updateVisibility();
                onItemRemoved(item, index);
            }
        };
        pager.setAdapter(adapter);
        pager.setVisibility(View.GONE);
    }

    public abstract void onItemClick(Object item);

    public abstract void onItemRemoved(Object item, int position);

    public abstract void bindItemView(Object item, ImageView image, View closeButton);

    /** Puts the banner at the top of the header view. */
    public void bindView(View header) {
        if (pager.getParent() == null && header instanceof ViewGroup) {
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                    header.getResources().getDisplayMetrics());
            ((ViewGroup) header).addView(pager, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<?> newItems) {
        items = newItems == null ? new ArrayList<>() : new ArrayList<Object>(newItems);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private void updateVisibility() {
        boolean show = adapter.getCount() > 0;
        pager.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && adapter.getCount() > 1) {
            pager.startAutoScroll();
        } else {
            pager.stopAutoScroll();
        }
    }

    public void onResume() {
        if (adapter.getCount() > 1) {
            pager.startAutoScroll();
        }
    }

    public void onPause() {
        pager.stopAutoScroll();
    }

    public void onDestroy() {
        pager.stopAutoScroll();
    }
}

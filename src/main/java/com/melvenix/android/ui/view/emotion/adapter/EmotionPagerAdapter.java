/*
 * Supplies the ViewPager pages, one per entry in pages, each holding an EmotionRecyclerView grid.
 * instantiateItem inflates a page, and bindPage picks the column count and preview mode from the
 * category type. setupRecycler then wraps each item with its category base URL and type for
 * EmotionItemAdapter and builds the matching list of full-size URLs for the long-press preview. It
 * also forwards taps and preview changes to the listeners stored here. setPages and
 * setItemClickListener must be called before the pager asks for pages.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.ui.groupfile.EmotionGridHolder;
import com.melvenix.android.ui.model.EmotionGifWrapper;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.android.ui.view.emotion.ItemClickListener;
import com.melvenix.android.ui.view.emotion.PreViewListener;
import com.melvenix.android.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ItemClickListener itemClickListener;
    private PreViewListener preViewListener;

    private List<EmotionPageWrapper> pages;

    public EmotionPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Bottom spacing by row: a position whose (position + 1) / span is 0 gets 20 dp, one where it
     * equals childCount / span gets 14 dp, and the rest get none. With 4 columns and 8 children,
     * positions 0 to 2 get 20 dp, 3 to 6 get none and 7 gets 14 dp.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof GridLayoutManager))
                    return;

                int spanNumber = ((GridLayoutManager) layoutManager).getSpanCount();
                int currentPosition = parent.getChildAdapterPosition(view);
                int itemCount  = parent.getChildCount();

                int closeHeight = DensityUtils.dip2px(mContext,20);
                int openHeight = DensityUtils.dip2px(mContext,14);

                if ((currentPosition + 1) / spanNumber == 0) {
                    outRect.top = 0;
                    outRect.bottom = closeHeight;
                } else if ((currentPosition + 1) / spanNumber == itemCount / spanNumber) {
                    outRect.top = 0;
                    outRect.bottom = openHeight;
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        };
        return itemDecoration;
    }

    private void bindPage(int position, EmotionGridHolder holder) {

        EmotionPageWrapper wrapper = pages.get(position);

        int spanNumber = 0;
        // Default emoji use 7 columns without preview; custom images and animated expressions use
        // 4 columns with preview, and only custom images get the spacing decoration.
        switch (wrapper.getDataSet().getType()) {
            // default emoji
            case 0:
                spanNumber = 7;
                holder.getGridView().setShowPreView(false);
                break;
            // custom images
            case 1:
                spanNumber = 4;
                holder.getGridView().setShowPreView(true);
                // Each bind works on a freshly inflated page, so the decoration is never stacked
                // twice on one recycler.
                holder.getGridView().addItemDecoration(createItemDecoration());
                break;
            // animated expressions
            case 2:
                spanNumber = 4;
                holder.getGridView().setShowPreView(true);
                break;
            case 3:
                break;
        }

        setupRecycler(spanNumber, holder.getGridView(), wrapper);

    }

    private void setupRecycler(int spanNumber, EmotionRecyclerView recycler, EmotionPageWrapper wrapper) {

        recycler.setLayoutManager(new GridLayoutManager(mContext, spanNumber));
        recycler.setHasFixedSize(true);

        // Each item gets the page's base URL and type so the item adapter can choose a layout and
        // build thumbnail URLs per cell.
        final List<EmotionGifWrapper> gifWrappers = new ArrayList<>();
        for (int i = 0; i < wrapper.getDataItems().size(); i++) {
            EmotionGifWrapper gifWrapper = new EmotionGifWrapper();
            gifWrapper.setEmotionDataItem(wrapper.getDataItems().get(i));
            gifWrapper.setBaseUrl(wrapper.getDataSet().getBaseUri());
            gifWrapper.setViewType(wrapper.getDataSet().getType());
            gifWrappers.add(gifWrapper);
        }

        EmotionItemAdapter adapter = new EmotionItemAdapter(mContext);
        adapter.setItems(gifWrappers);

        recycler.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);

        // Kept aligned index for index with the items: an item without an original path gets null,
        // which the recycler treats as no preview.
        List<String> gifUrls = new ArrayList<>();

        for (int i = 0; i < wrapper.getDataItems().size(); i++) {
            if (!TextUtils.isEmpty(wrapper.getDataItems().get(i).getOriginalUrl())) {
                gifUrls.add(wrapper.getDataSet().getBaseUri() + wrapper.getDataItems().get(i).getOriginalUrl());
            } else {
                gifUrls.add(null);
            }
        }

        recycler.setGifUrls(gifUrls);
        recycler.setPreViewListener(new PreViewListener() {
            @Override
            public void onPreViewChanged(boolean isPreView) {
                if (preViewListener != null) {
                    preViewListener.onPreViewChanged(isPreView);
                }
            }
        });
        // Taps are turned from an adapter position into the wrapped item and its type;
        // itemClickListener is read from the field at tap time, and long presses are not
        // forwarded.
        recycler.setOnItemClickListener(new EmotionRecyclerView.OnItemClickListener() {
            @Override
            public void onItemTap(View view, int position) {
                itemClickListener.onClick(view, gifWrappers.get(position).getViewType(), position, gifWrappers.get(position).getEmotionDataItem());
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        });
    }

    public void setPreViewListener(PreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    public void setPages(List<EmotionPageWrapper> pages) {
        this.pages = pages;
    }

    //销毁页面:
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the inflated view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    //有多少个组件：
    @Override
    public int getCount() {
        return pages.size();
    }

    //通过inflate方式达到布局对象，
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.emotion_item_layout, null);

        bindPage(position, new EmotionGridHolder(view));

        container.addView(view);

        return view;
    }

    //通过Object去判断view与之是否有关系
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

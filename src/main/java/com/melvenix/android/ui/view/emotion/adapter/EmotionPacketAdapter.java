/*
 * Shows emoji categories as pages of a ViewPager. Each category page holds a nested
 * EmotionPagerAdapter that splits the category's items into fixed-size sub-pages, with a
 * horizontal indicator strip below it. When the header flag is set, position 0 is a recent-emoji
 * page instead, and every category index shifts by one. That page is filled by observing a
 * LiveData from RecentEmojiRepository for the current user. One PacketObserver is attached when
 * the header page is built and removed when it is destroyed. The item click listener is copied
 * into each nested adapter at build time, so it must be set before pages are instantiated.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.ui.groupfile.EmojiPagerHolder;
import com.melvenix.android.ui.view.emotion.ItemClickListener;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.PreViewListener;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.im.recentemoji.RecentEmojiRepository;

import java.util.ArrayList;
import java.util.List;

public class EmotionPacketAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Items per sub-page for categories of type 1, 2 and 3.
     */
    private final int smallPageSize = 8;
    /**
     * Items per sub-page for type 0 categories.
     */
    private final int largePageSize = 21;
    private List<EmojiCategory> packets;
    /**
     * Adds one to getCount and shifts each category index by one; because getItemPosition returns
     * POSITION_NONE, a change shows after notifyDataSetChanged rebuilds the pages.
     */
    private boolean hasHeaderPage;//最近使用的表情页

    /**
     * Fetched once in the constructor, with the user id current at that moment.
     */
    private LiveData<List<EmotionPageWrapper>> recentEmojis;
    /**
     * Non-null only while a header page is bound, so detachObserver can remove exactly this
     * observer.
     */
    private PacketObserver pageObserver;
    private ItemClickListener itemClickListener;
    private PreViewListener scrollListener;

    public EmotionPacketAdapter(Context context) {
        packets = new ArrayList<>();
        mContext = context;
        recentEmojis = RecentEmojiRepository.getInstance().getRecentEmojis(CurrentUser.get().userId);
    }

    /**
     * Removing and nulling the observer stops later emissions from rebinding a holder whose view
     * has already left the pager.
     */
    private void detachObserver() {
        if (pageObserver != null) {
            recentEmojis.removeObserver(pageObserver);
            pageObserver = null;
        }
    }

    /**
     * Takes an index into packets that the caller has already shifted for the header page, builds
     * that category's sub-pages, and binds the pager, the indicator and the listeners into the
     * holder.
     */
    private void loadPacketPage(int position, EmojiPagerHolder holder) {
        EmotionPagerAdapter pagerAdapter = new EmotionPagerAdapter(mContext);
        EmojiCategory packet = packets.get(position);
        List<EmotionPageWrapper> packetPages = new ArrayList<>();
        int pageSize;
        int itemSize;
        switch (packet.getType()) {
            case 0:
                itemSize = largePageSize;
                // Page count rounds up; for example 45 items give ceil(45 / 21) = 3 pages, sliced
                // 0-21, 21-42 and 42-45, where the last end is 42 + 45 % 21.
                pageSize = (int) Math.ceil(packet.getItems().size() * 1.0f / itemSize);
                for (int i = 0; i < pageSize; i++) {
                    EmotionPageWrapper packetPage = new EmotionPageWrapper();
                    // The remainder branch runs only for a partial last page; with an exact
                    // multiple such as 42 items, (1 + 1) * 21 is not greater than 42, so the
                    // full-slice branch is used and the modulo never yields an empty slice.
                    if ((i + 1) * itemSize > packet.getItems().size()) {
                        packetPage.setDataItems(packet.getItems().subList(i * itemSize, i * itemSize + packet.getItems().size() % itemSize));
                    } else {
                        packetPage.setDataItems(packet.getItems().subList(i * itemSize, (i + 1) * itemSize));
                    }
                    packetPage.setDataSet(packet);
                    packetPages.add(packetPage);
                }

                break;
            case 1:
            case 2:
            case 3:

                // Same slicing as type 0 with 8 per page, for example 10 items give the slices 0-8
                // and 8-10.
                itemSize = smallPageSize;
                pageSize = (int) Math.ceil(packet.getItems().size() * 1.0f / itemSize);
                for (int i = 0; i < pageSize; i++) {
                    EmotionPageWrapper packetPage = new EmotionPageWrapper();
                    if ((i + 1) * itemSize > packet.getItems().size()) {
                        packetPage.setDataItems(packet.getItems().subList(i * itemSize, i * itemSize + packet.getItems().size() % itemSize));
                    } else {
                        packetPage.setDataItems(packet.getItems().subList(i * itemSize, (i + 1) * itemSize));
                    }
                    packetPage.setDataSet(packet);
                    packetPages.add(packetPage);
                }

                break;
            default:
                // Other types get no sub-pages and a zero-count indicator, but the pager and
                // indicator are still bound below.
                pageSize = 0;
                break;
        }
        pagerAdapter.setPages(packetPages);
        holder.getPager().setAdapter(pagerAdapter);
        LinearLayoutManager pageLM = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.getIndicatorRecycler().setLayoutManager(pageLM);
        IndicatorAdapter indicatorAdapter = new IndicatorAdapter();
        indicatorAdapter.setCount(pageSize);
        holder.getIndicatorRecycler().setAdapter(indicatorAdapter);
        holder.getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the selected dot to the nested pager's page and redraws the whole
                // indicator list.
                indicatorAdapter.setSelectedIndex(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // While a preview is showing, swiping on the nested pager is turned off and the state is
        // forwarded; scrollListener is read at call time, so a listener set later still receives
        // it.
        pagerAdapter.setPreViewListener(new PreViewListener() {
            @Override
            public void onPreViewChanged(boolean disable) {
                holder.getPager().setNoScroll(disable);
                if (scrollListener != null) {
                    scrollListener.onPreViewChanged(disable);
                }
            }
        });
        pagerAdapter.setItemClickListener(itemClickListener);
    }

    private void observeRecentEmojis(EmojiPagerHolder holder) {
        pageObserver = new PacketObserver(holder);
        // Requires mContext to be a LifecycleOwner; LiveData stops delivering when that owner is
        // destroyed and gives a new observer the latest value once the owner is active.
        recentEmojis.observe((LifecycleOwner) mContext, pageObserver);
    }

    public boolean hasHeaderPage() {
        return hasHeaderPage;
    }

    public void setScrollListener(PreViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setPackets(List<EmojiCategory> packets) {
        this.packets = packets;
    }

    public void setHasHeaderPage(boolean hasHeaderPage) {
        this.hasHeaderPage = hasHeaderPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only the header page owns an observer, so the observer is detached only when position 0
        // is destroyed with the header enabled.
        if (hasHeaderPage && position == 0) {
            detachObserver();
        }
    }

    @Override
    public int getCount() {
        return packets.size() + (hasHeaderPage ? 1 : 0);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard and re-instantiate every page on notifyDataSetChanged, which
        // setPackets and setHasHeaderPage rely on to take effect.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, then added to the container and returned as the key that
        // isViewFromObject compares by identity.
        View view = View.inflate(mContext, R.layout.emotion_packet_item_layout, null);
        EmojiPagerHolder holder = new EmojiPagerHolder(view);
        if (hasHeaderPage) {
            if (position == 0) {
                observeRecentEmojis(holder);
            } else {
                loadPacketPage(position - 1, holder);
            }
        } else {
            loadPacketPage(position, holder);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Binds each list the recent-emoji LiveData emits into the header page's holder; the raw
     * Observer type means the value arrives as Object.
     */
    class PacketObserver implements Observer {

        private EmojiPagerHolder holder;

        PacketObserver(EmojiPagerHolder holder) {
            this.holder = holder;
        }

        //刷新最近使用
        public void renderPackets(@Nullable List<EmotionPageWrapper> emotionPacketPages) {
            // Each emission builds a new nested adapter and indicator rather than updating the
            // ones already bound; the list, even null, goes straight to setPages.
            EmotionPagerAdapter pagerAdapter = new EmotionPagerAdapter(mContext);
            LinearLayoutManager pageLM = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            IndicatorAdapter indicatorAdapter = new IndicatorAdapter();
            indicatorAdapter.setCount(1);//最近聊天表情总共一页
            holder.getIndicatorRecycler().setLayoutManager(pageLM);
            holder.getIndicatorRecycler().setAdapter(indicatorAdapter);
            pagerAdapter.setPages(emotionPacketPages);
            holder.getPager().setAdapter(pagerAdapter);
            pagerAdapter.setItemClickListener(itemClickListener);
        }

        @Override
        public void onChanged(@Nullable Object pages) {
            // The LiveData holds List<EmotionPageWrapper>, so this unchecked cast matches what it
            // delivers.
            renderPackets((List<EmotionPageWrapper>) pages);
        }
    }
}

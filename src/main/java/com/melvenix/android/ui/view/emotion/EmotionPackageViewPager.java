package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.melvenix.android.emoji.manager.EmojiCategoryManager;
import com.melvenix.android.ui.view.emotion.adapter.EmotionPacketAdapter;

/**
 * The emotion panel's pager: a page of recently used emojis, then one page per emoji category
 * (each with its own inner pages). Taps on an emoji go to the ItemClickListener.
 */
public class EmotionPackageViewPager extends ViewPager {
    private final EmotionPacketAdapter packetAdapter;

    public EmotionPackageViewPager(Context context) {
        this(context, null);
    }

    public EmotionPackageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        packetAdapter = new EmotionPacketAdapter(context);
        packetAdapter.setHasHeaderPage(true);
        packetAdapter.setPackets(EmojiCategoryManager.getInstance().getCategories());
        setAdapter(packetAdapter);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        packetAdapter.setItemClickListener(itemClickListener);
    }
}

/*
 * Plain holder, not a RecyclerView.ViewHolder, for a view that pairs an emoji ViewPager with a
 * RecyclerView of page indicators.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.EmojiViewPager;

public class EmojiPagerHolder {

    private EmojiViewPager pager;
    private RecyclerView indicatorRecycler;

    /**
     * Both views are looked up once here and reached through the getters.
     */
    public EmojiPagerHolder(View view){
        pager = view.findViewById(R.id.vp_emotion_page);
        indicatorRecycler = view.findViewById(R.id.rv_emotion_page_indicator);
    }

    public EmojiViewPager getPager() {
        return pager;
    }

    public RecyclerView getIndicatorRecycler() {
        return indicatorRecycler;
    }
}

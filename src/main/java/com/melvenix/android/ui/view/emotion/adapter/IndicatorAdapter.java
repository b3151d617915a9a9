/*
 * Draws a row of page dots, one for each counted page. The dot at the selected index uses the
 * pressed image and the rest use the normal one. Callers set the count and the selection and must
 * refresh the adapter themselves, since the setters do not notify it.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.ui.groupfile.IndicatorHolder;

public class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int mCount = 0;

    private int selectedIndex = 0;

    public IndicatorAdapter() {

    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        IndicatorHolder indicatorHolder = (IndicatorHolder) holder;
        // An index outside 0 to count minus 1, such as -1, leaves every dot normal.
        if (position == selectedIndex) {
            indicatorHolder.getIndicatorView().setImageResource(R.drawable.message_btn_display_press);
        } else {
            indicatorHolder.getIndicatorView().setImageResource(R.drawable.message_btn_display_normal);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = View.inflate(parent.getContext(), R.layout.emotion_indicator_item_layout, null);
        return new IndicatorHolder(itemView);
    }
}

/*
 * Builds the row of emoji category tabs, with an optional leading tab for recent emoji. Position 0
 * is that extra tab when showHeader is set, and every real category then moves down one slot. The
 * selected index is passed to each IconHolder when it is bound. The setters do not notify, so the
 * caller must refresh the adapter after changing them.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.emoji.category.RecentEmojiCategory;
import com.melvenix.android.ui.groupfile.IconHolder;

import java.util.ArrayList;
import java.util.List;

public class EmotionTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int selectedIndex = 0;

    private TabClickListener listener;

    public void setOnTabClickListener(TabClickListener listener) {
        this.listener = listener;
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    private boolean showHeader;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Must be set before the first layout, because getItemCount reads its size without a null
     * check.
     */
    private List<EmojiCategory> items;

    @Override
    public int getItemCount() {
        if (showHeader) {
            // The header adds one slot. For example, 5 categories with the header give 6 tabs.
            return 1 + items.size();
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof IconHolder) {
            IconHolder h = (IconHolder) holder;

            if (showHeader) {
                if (position == 0) {
                    // The header tab is bound to a new, empty recent category each time, with
                    // index 0.
                    h.bind(new RecentEmojiCategory(new ArrayList<>()), 0, selectedIndex);
                } else {
                    // Subtracts one for the header, so tab 3 shows category 2 but still passes 3
                    // as its index. This keeps it matched against selectedIndex in the tab
                    // numbering.
                    h.bind(items.get(position - 1), position, selectedIndex);
                }
            } else {
                h.bind(items.get(position), position, selectedIndex);
            }
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the tab position as bound, with the header counted, not the
                        // category index. It captures the position at bind time, so it goes stale
                        // if the list changes without a rebind.
                        listener.onTabClick(position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emotion_tab_item, parent, false);
        return new IconHolder(view);
    }

    public void setItems(List<EmojiCategory> items) {
        this.items = items;
    }


}

/*
 * Shows a list of TagItem entries as single text rows in a RecyclerView. setTags copies the given
 * items into the adapter's own list and redraws every row. Binding reads each item's name and
 * selected flag to choose between the highlighted and plain look, and a tap passes the row
 * position to the listener given through setListener. Selection state lives in the TagItem objects
 * themselves, so a caller changes the highlight by updating those items and calling setTags again.
 */
package com.galvonex.ui.todonoticenew.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的RecyclerView适配器
 */
public class TagAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list: setTags replaces its contents instead of keeping a reference to the
     * caller's list.
     */
    private List<TagItem> tags = new ArrayList<>();
    private CategoryClickListener listener = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindTagViewHolder((TagViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * A null list is ignored and the current rows stay, while an empty list clears every row.
     */
    public void setTags(List<TagItem> items) {
        if (items != null) {
            tags.clear();
            tags.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void bindTagViewHolder(TagViewHolder holder, final int position) {

        // Skips a position beyond the list, which leaves the recycled holder as it was.
        if(tags.size() > position) {
            TagItem item = tags.get(position);
            if(item != null) {
                    holder.tagNameView.setText(item.getTagName());
                    if(item.isSelected()) {
                        holder.tagNameView.setBackgroundResource(R.drawable.v10_todo_tag_bg);
                        holder.tagNameView.setTextColor(holder.tagNameView.getResources().getColor(R.color.fc6));
                    } else {
                        // Resource id 0 removes the background, so a recycled row loses the
                        // selected look it may have had.
                        holder.tagNameView.setBackgroundResource(0);
                        holder.tagNameView.setTextColor(holder.tagNameView.getResources().getColor(R.color.fc2));
                    }
                    // The click reports the position captured when this row was bound, not the
                    // holder's current adapter position.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onCategoryClick(position);
                            }
                        }
                    });
                }
            }
    }


    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(MelvenixApplication.getContext())
                .inflate(R.layout.act_todo_notice_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * 标签视图
     */
    class TagViewHolder extends RecyclerView.ViewHolder{
        TextView tagNameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView)itemView.findViewById(R.id.tv_tag_name);
        }
    }
}

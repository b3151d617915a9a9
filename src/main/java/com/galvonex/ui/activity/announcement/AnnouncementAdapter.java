/*
 * Binds a list of announcements into RecyclerView rows that show title, content, publisher and
 * formatted publish time. onCreateViewHolder inflates a row and registers this adapter as that
 * row's click listener. onBindViewHolder fills the row and stores the entity as the row view's
 * tag, so onClick can recover the clicked entity from the view alone and pass it to the registered
 * OnItemClickListener. setAnnouncements keeps the caller's list reference, so after changing the
 * list the caller must notify the wrapping adapter.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.ui.view.recycler.HeaderRecyclerAdapter;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    private HeaderRecyclerAdapter wrapperAdapter;
    private List<AnnouncementEntity> entities;
    private OnItemClickListener itemClickListener = null;

    /**
     * Holds the four text views of one row so that binding does not repeat the findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView contentView;
        private TextView publisherView;
        private TextView publishTimeView;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.announcement_title);
            contentView = (TextView) view.findViewById(R.id.announcement_content);
            publisherView = (TextView) view.findViewById(R.id.announcement_publisher);
            publishTimeView = (TextView) view.findViewById(R.id.announcement_publish_time);
        }
    }

    public AnnouncementAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Always writes the view, and clears it to an empty string when the text is null or empty,
     * because rows are recycled and a skipped write would leave the previous announcement's text
     * showing.
     */
    private void setTextIfNotEmpty(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * onClick reads the tag set at the end of this method; every bind overwrites a recycled row's
     * tag, so a click resolves to the entity currently shown.
     */
    public void bindItem(ViewHolder holder, int position) {
        final AnnouncementEntity entity = entities.get(position);
        setTextIfNotEmpty(holder.title, entity.getTitle());
        setTextIfNotEmpty(holder.contentView, entity.getContent());
        setTextIfNotEmpty(holder.publisherView, entity.getPublisher());
        setTextIfNotEmpty(holder.publishTimeView, entity.getPublishTime());

        /**
         * 设置Tag，统一监听的时候可以获取点击的item
         * */
        holder.itemView.setTag(entity);
    }

    public void setWrapperAdapter(HeaderRecyclerAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    /**
     * Returns the id of the final item, which the list screen uses as the paging cursor; the list
     * must not be empty, because the position is -1 when the count is zero.
     */
    public String getLastAnnouncementId() {
        final int position = getItemCount() - 1;
        return entities.get(position).getId();
    }

    public void setAnnouncements(List<AnnouncementEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        // A null list, as before setAnnouncements is called, counts as zero rows.
        return entities == null ? 0 : entities.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.announcement_item, parent, false);
        // The same adapter instance listens for clicks on every row.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(AnnouncementEntity entity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is registered.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((AnnouncementEntity) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}

/*
 * RecyclerView adapter that shows history keywords and reports taps to a single listener. Each
 * bound item view carries its keyword as a tag under R.id.search_history_item, which the listener
 * reads. setData only replaces the list, so callers must notify the adapter afterwards.
 */
package com.galvonex.search.all.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchKeyword;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter
    extends RecyclerView.Adapter {

  public interface OnHistoryClickListener {

    void onItemClick(View view);
  }

  public class HistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView text;

    public HistoryViewHolder(View itemView) {
      super(itemView);
      text = itemView.findViewById(R.id.search_history_item_text);
    }
  }

  private List<SearchKeyword> items = new ArrayList<>();
  private OnHistoryClickListener listener;

  public void setOnHistoryClickListener(OnHistoryClickListener historyClickListener) {
    this.listener = historyClickListener;
  }

  /**
   * Binds only positions inside the list. The click handler passes the whole item view rather than
   * the keyword, so the receiver has to read the tag.
   */
  public void bindItem(final HistoryViewHolder holder, int position) {
    if (holder != null) {
      if (items.size() > 0 && items.size() > position) {
        holder.text.setText("" + items.get(position).keyWord);

        holder.itemView.setTag(R.id.search_history_item, items.get(position).keyWord);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              listener.onItemClick(holder.itemView);
            }
          }
        });
      }
    }
  }

  /**
   * Copies the entries into the adapter's own list, so later changes to the caller's list do not
   * show until setData runs again; no change notification is sent here.
   */
  public void setData(List<SearchKeyword> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.search_history_item, parent, false);
    return new HistoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((HistoryViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }
}

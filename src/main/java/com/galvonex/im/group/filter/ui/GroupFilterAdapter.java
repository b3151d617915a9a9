/*
 * Renders a list of AppClassify entries as RecyclerView cells and routes taps on them to an
 * OnFilterListener. A single editMode flag, flipped by toggleEditMode and cleared by exitEditMode,
 * decides on each bind how a cell looks and what a tap does. In edit mode, deletable cells show a
 * delete icon and report deletion. Otherwise, the cell whose id matches the group filter mode
 * stored in TeamSettings is highlighted and taps report selection. The last cell is special: it is
 * hidden in edit mode and styled as an add cell otherwise.
 */
package com.galvonex.im.group.filter.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.galvonex.domain.AppClassify;

import java.util.List;

public class GroupFilterAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private boolean editMode;
    private List<AppClassify> items;
    private OnFilterListener listener;
    /**
     * Index of the last highlighted cell, or -1 before any cell was found selected; a click
     * refreshes this old cell and the new one.
     */
    private int selectedPosition =-1;

    public interface OnFilterListener {
        void onSelect(AppClassify item);

        void onDelete(AppClassify item, int position);
    }

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next bind.
     */
    public GroupFilterAdapter(Context context, List<AppClassify> items, OnFilterListener listener) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
    }

    public void bindItem(FilterViewHolder holder, int position) {
        AppClassify item = items.get(position);
        holder.bind(item, position);
    }

    /**
     * Every cell's look depends on editMode, so all cells are rebound; the new state is returned
     * so the caller can relabel its button.
     */
    public boolean toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
        return editMode;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a rebind for cells to change.
     */
    public void exitEditMode(){
        editMode=false;
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int type) {
        return new FilterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.group_filter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private ImageView deleteButton;
        private View itemLayout;

        public FilterViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.group_filter_name);
            deleteButton = (ImageView) v.findViewById(R.id.delete_btn);
            itemLayout = v.findViewById(R.id.group_filter_layout);
        }

        /**
         * Every view property is reset first, because recycled holders keep the styling of
         * whatever item they showed before.
         */
        public void bind(final AppClassify item, final int position) {
            if (item == null) {
                return;
            }

            deleteButton.setVisibility(View.GONE);
            itemLayout.setBackgroundResource(R.drawable.group_filter_item_bg);
            itemLayout.setVisibility(View.VISIBLE);
            mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
            deleteButton.setImageResource(R.drawable.group_filter_delete);
            itemLayout.setPressed(false);
            if (editMode) {
                if (!item.isCanDelete) {
                    itemLayout.setPressed(true);
                    mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc2_fc2_50));
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
                }
                // In edit mode the last cell is hidden, so only real entries remain editable.
                if (position == getItemCount() - 1) {
                    itemLayout.setVisibility(View.GONE);
                }

            } else {
                // TextUtils.equals also counts two nulls as equal, so an item with a null id
                // matches an unset mode.
                boolean isSelected = TextUtils.equals(TeamSettings.getGroupFilterMode(), item.id);
                mTextView.setTextColor(isSelected ? mContext.getResources().getColorStateList(R.color.selector_text_fc5_fc5_50) : mContext.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
                if (isSelected){
                    selectedPosition=position;
                }
                // Outside edit mode the last cell becomes an add cell with the add icon in the
                // delete button's place.
                if (position == getItemCount() - 1) {
                    itemLayout.setBackgroundResource(R.drawable.group_filter_item_add_bg);
                    mTextView.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc2_fc2_50));
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setImageResource(R.drawable.group_filter_add_selector);
                }
            }
            // Item and position are stored on the view so the click handler reads what this cell
            // was last bound to.
            itemLayout.setTag(item);
            itemLayout.setTag(R.id.group_filter_pos, position);
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        AppClassify item = (AppClassify) v.getTag();
                        if (editMode) {
                            if (!item.isCanDelete) {
                                return;
                            }
                            // In edit mode the tapped item is passed on with its bound position,
                            // but only if it is deletable; other taps are ignored.
                            listener.onDelete(item, (Integer) v.getTag(R.id.group_filter_pos));
                        } else {
                            // The previously highlighted cell is refreshed before selectedPosition
                            // is overwritten, then the new cell is refreshed.
                            notifyItemChanged(selectedPosition);
                            selectedPosition=position;
                            listener.onSelect(item);
                            notifyItemChanged(position);

                        }
                    }
                }
            });
            // A null or empty name shows as empty text.
            mTextView.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
        }
    }
}

/*
 * Shows a sectioned list built from string maps. A map with a "type" entry becomes a header row;
 * any other map becomes an item row read from its "name" entry. A header's icon is chosen by
 * comparing its type with two string resources and with the literal "temp". Item rows show the
 * text before the first "##" and keep the full name as the view's tag. The adapter itself is the
 * click listener of every item row and reports that tag to OnTypeClickListener.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.Map;

public class TypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes. The header type is chosen whenever the map has a non-null "type" value.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeItem = 1;
    private Context context = null;
    /**
     * Each map is one row. setItems replaces this list with the caller's list by reference.
     */
    private ArrayList<Map<String, String>> items = new ArrayList<>();
    private OnTypeClickListener clickListener = null;

    public interface OnTypeClickListener {
        void onTypeClick(View view, String type);
    }

    public void setOnTypeClickListener(OnTypeClickListener listener) {
        this.clickListener = listener;
    }

    public TypeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).get("type") != null) {
            return viewTypeHeader;
        }
        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == viewTypeHeader) {
            // Both views are made visible first, so a recycled "temp" header does not leave them
            // hidden.
            String type = items.get(position).get("type");
            ((HeaderHolder) holder).iconView.setVisibility(View.VISIBLE);
            ((HeaderHolder) holder).titleView.setVisibility(View.VISIBLE);
            // The enterprise and other-organization types get their own icons, "temp" hides both
            // the icon and the title, and any other type gets the third icon.
            if (CursorUtils.getStringById(R.string.enterprise_im).equals(type)) {
                ((HeaderHolder) holder).iconView.setBackgroundResource(R.drawable.create_btn_enterprise);
            } else if (CursorUtils.getStringById(R.string.other_org_ext).equals(type)) {
                ((HeaderHolder) holder).iconView.setBackgroundResource(R.drawable.create_btn_others);
            } else if ("temp".equals(type)) {
                ((HeaderHolder) holder).iconView.setVisibility(View.GONE);
                ((HeaderHolder) holder).titleView.setVisibility(View.GONE);
            } else {
                ((HeaderHolder) holder).iconView.setBackgroundResource(R.drawable.create_btn_government);
            }
            ((HeaderHolder) holder).titleView.setText("" + type);
        } else {
            // name must be non-null here, because split is called on it.
            String type = items.get(position).get("name");
            ((ItemHolder) holder).itemView.setTag(type);
            // "Sales##42" shows "Sales" while the tag stays "Sales##42". A name without "##" is
            // shown unchanged.
            String[] temp = type.split("##");
            if (temp == null) {
                type = "";
            } else {
                type = temp[0];
            }
            ((ItemHolder) holder).titleView.setText("" + type);
        }

    }

    /**
     * Only item rows get this listener in onCreateViewHolder, so taps on header rows never reach
     * it.
     */
    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onTypeClick(view, (String) view.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeHeader) {
            holder = new HeaderHolder(inflater.inflate(R.layout.item_rv_type_list_header, parent, false));
        } else {
            View view = inflater.inflate(R.layout.item_rv_type_list, parent, false);
            holder = new ItemHolder(view);
            // One listener instance serves all item rows and tells them apart by the tag set in
            // onBindViewHolder.
            view.setOnClickListener(this);
        }
        return holder;
    }

    /**
     * Raw ArrayList: its elements must be Map<String, String>, or a ClassCastException is thrown
     * as soon as a row's map is read. Null is ignored and the current items are kept.
     */
    public void setItems(ArrayList creationItems) {
        if (creationItems != null) {
            this.items = creationItems;
            notifyDataSetChanged();
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_rv_type_list);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.im_item_rv_list_header);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_item_rv_list_header);
        }
    }
}

/*
 * Binds section-divider rows in a multi-type RecyclerView list. Each row inflates a divider layout
 * with a label that shows the SettingItem's type string, or is hidden when that string is empty.
 * onCreateViewHolder and onBindViewHolder hand off to protected create and bind methods typed to
 * the concrete holder and item, so a subclass can override either step.
 */
package com.galvonex.contact.navorg.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.galvonex.contact.navorg.model.SettingItem;

/**
 * 类声明：item类型的分割adapter
 */
public class DividerAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume only SettingItem objects reach this binder, with holders made by
        // createDividerHolder; any other type throws ClassCastException.
        bindDivider((DividerHolder) holder, (SettingItem) item);
    }

    protected void bindDivider(@NonNull DividerHolder holder, @NonNull SettingItem item) {
        // Empty covers both null and zero-length types, so a blank type collapses the label with
        // GONE instead of leaving a gap. VISIBLE is set again on the other branch because a
        // recycled holder may still carry GONE from an earlier row.
        if (TextUtils.isEmpty(item.getType())) {
            holder.typeText.setVisibility(View.GONE);
        } else {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText(item.getType());
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createDividerHolder(inflater, parent);
    }

    @NonNull
    protected DividerHolder createDividerHolder(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.act_organstruct_divider, parent, false);
        return new DividerHolder(view);
    }

    class DividerHolder extends RecyclerView.ViewHolder {

        private TextView typeText;

        public DividerHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.tv_divider_type);
        }
    }

}

/*
 * Binds a list of Person accounts into subscription rows for a RecyclerView, each showing an
 * avatar, name, note and a right-hand button. The button's state comes from Person.subscribe: a
 * value of 1 gets a clickable action label, and any other value gets the fixed has_subscription
 * label with no listener. Clicks are forwarded through an ItemActionListener set by the caller; if
 * none is set, the row still changes its own look but notifies nobody.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加订阅列表
 */
public class PublicSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount works before setItems is called. setItems replaces the
     * reference without notifying the adapter, so the caller must refresh it.
     */
    private List<Person> items = new ArrayList<>();
    private ItemActionListener actionListener;

    public PublicSubscriptionAdapter(Context context) {
        this.context = context;

    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItems(List<Person> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_add_subscription_item,null);
        return new SubscriptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Person item = items.get(position);
        if (item == null) return;
        final SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) holder;
        viewHolder.contactInfoHolder.loadAvatarUrl(item.getPhotoUrl());
        viewHolder.contactInfoHolder.setFirstLineTextSafe(item.name);
        viewHolder.contactInfoHolder.setSecondLineTextSafe(item.note);
//        1订阅， 0 关注
        viewHolder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
        viewHolder.contactInfoHolder.setRightButtonBackground(R.drawable.bg_subscription);
        // The button width is fixed at 55 dp, converted to pixels for the current screen density.
        viewHolder.contactInfoHolder.setRightButtonWidth(DensityUtils.dipToPx(MelvenixApplication.getContext(), 55));
        viewHolder.contactInfoHolder.setRightButtonGravity(Gravity.CENTER);
        viewHolder.contactInfoHolder.shrinkRightButtonPadding();
        // Because holders are recycled, both branches set the text, color and click listener, so a
        // row never keeps the state of the person it showed before.
        if (item.subscribe == 1){
            viewHolder.contactInfoHolder.setRightButtonText(SystemUtils.getString2(R.string.ext_561));
            viewHolder.contactInfoHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc1));
            viewHolder.contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is changed first, so a later rebind shows the has_subscription
                    // state. The tap then updates the button in place, reports to the listener and
                    // removes its own handler. For example, subscribe 1 becomes 0,
                    // onSubscribeClick fires once, and a second tap does nothing.
                    item.subscribe = 0;
                    viewHolder.contactInfoHolder.setRightButtonText(SystemUtils.getString2(R.string.has_subscription));
                    viewHolder.contactInfoHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc17));
                    if (actionListener != null) actionListener.onSubscribeClick(item);
                    viewHolder.contactInfoHolder.setRightButtonClickListener(null);
                }
            });
        }else{
            // Clearing the listener matters here, because a recycled holder may still carry the
            // handler from a row whose subscribe was 1.
            viewHolder.contactInfoHolder.setRightButtonClickListener(null);
            viewHolder.contactInfoHolder.setRightButtonText(SystemUtils.getString2(R.string.has_subscription));
            viewHolder.contactInfoHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc17));
        }
        // Row taps go to onItemClick separately from the subscribe button.
        viewHolder.commonListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.onItemClick(item);
            }
        });
    }

    public static class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        private final CommonListItemView contactInfoHolder;
        public CommonListItem commonListItem;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            commonListItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
            // The contact row views are fetched from the CommonListItem once per holder and reused
            // for every bind.
            contactInfoHolder = commonListItem.getContactInfoHolder();
        }
    }

    /**
     * The adapter calls onSubscribeClick after the row has already switched its model's subscribe
     * to 0.
     */
    public interface ItemActionListener {
        void onSubscribeClick(Person item);
        void onItemClick(Person item);
    }
}

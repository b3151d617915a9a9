/*
 * Lists CRM customers, each row showing the company name, the responsible person and a right-hand
 * state: a clickable apply button, a disabled waiting button, or an arrow. An optional footer view
 * can be attached as one extra last row with view type 1. The footer's holder has no contact views
 * and is skipped when binding. Row taps and button taps go to OnContactActionListener with the row
 * position. The customer list is held by reference.
 */
package com.galvonex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class CrmContactAdapter extends RecyclerView.Adapter {

    /**
     * Receives the position of a tapped row or of its right button; for contact rows this equals
     * the index in the data list.
     */
    public interface OnContactActionListener {
        void onItemClick(int position);

        void onActionClick(int position);
    }

    /**
     * When set, counts as one extra row after all the data rows.
     */
    private View footerView;
    private List<CustomerInfo> data;
    private OnContactActionListener listener;

    public CrmContactAdapter(List<CustomerInfo> data, OnContactActionListener listener) {
        this.data = data;
        this.listener = listener;
    }

    class ContactHolder extends RecyclerView.ViewHolder {

        CommonListItemView contactHolder;

        public ContactHolder(View itemView) {
            super(itemView);
            // The footer holder wraps the caller's view as it is, so contactHolder stays null for
            // it; bindHolder must not touch contactHolder for type 1.
            if (itemView != CrmContactAdapter.this.footerView) {
                contactHolder = ((CommonListItem) itemView.findViewById(R.id.common_list_item)).getContactInfoHolder();
            }
        }
    }

    public void bindHolder(final ContactHolder holder, final int position) {
        // view type 1 is the footer
        if (getItemViewType(position) != 1) {
            CustomerInfo c = data.get(position);
            holder.contactHolder.setFirstLineTextSafe(c.companyName);
            holder.contactHolder.setSecondLineTextSafe(String.format(SystemUtils.getString2(R.string.responsible_name), c.responsiblePersonName));
            // Status 2 shows an enabled, clickable apply button. Status 3 shows a disabled,
            // non-clickable waiting button on a transparent background. Any other status hides the
            // button and shows the arrow. The branches set both the button and the arrow
            // visibility, so a recycled row loses its previous state.
            switch (c.status) {
                case 2:
                    holder.contactHolder.setRightArrowVisibility(View.GONE);
                    holder.contactHolder.setRightButtonVisibility(View.VISIBLE);
                    holder.contactHolder.setRightButtonText(SystemUtils.getString2(R.string.apply_focus));
                    holder.contactHolder.setRightButtonEnabled(true);
                    holder.contactHolder.setRightButtonClickable(true);
                    holder.contactHolder.setRightButtonTextColor(SystemUtils.getColor(R.color.fc6));
                    holder.contactHolder.setRightButtonBackground(R.drawable.selector_bg_btn_invite);
                    break;
                case 3:
                    holder.contactHolder.setRightArrowVisibility(View.GONE);
                    holder.contactHolder.setRightButtonVisibility(View.VISIBLE);
                    holder.contactHolder.setRightButtonText(SystemUtils.getString2(R.string.apply_wait));
                    holder.contactHolder.setRightButtonEnabled(false);
                    holder.contactHolder.setRightButtonClickable(false);
                    holder.contactHolder.setRightButtonTextColor(SystemUtils.getColor(R.color.fc2));
                    holder.contactHolder.setRightButtonBackground(R.drawable.transparent_background);
                    break;
                default:
                    holder.contactHolder.setRightButtonVisibility(View.GONE);
                    holder.contactHolder.setRightArrowVisibility(View.VISIBLE);
                    break;
            }
            // The listeners capture the position at bind time, and listener is called without a
            // null check, so the constructor must be given a non-null listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            holder.contactHolder.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClick(position);
                }
            });

        }
    }

    /**
     * 设置底部footer
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Once the field is set, getItemCount already counts the footer, so getItemCount() - 1 is
        // the footer's position. For example, with 5 customers it reports an insert at position 5.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setData(List<CustomerInfo> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // With 5 customers and a footer this returns 6. data must be non-null.
        return footerView != null ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while a footer view is set.
        return footerView != null && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ContactHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        ContactHolder holder;
        // The footer holder wraps the single footerView instance, so that view can back only one
        // row at a time.
        if (viewType == 1) {
            holder = new ContactHolder(footerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_contact_item, parent, false);
            holder = new ContactHolder(view);
        }
        return holder;
    }
}

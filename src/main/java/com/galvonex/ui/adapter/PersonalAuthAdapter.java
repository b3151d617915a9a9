/*
 * Lists per-app personal authorizations as switch rows. Tapping either the row or its switch flips
 * the item's status between 1 and 0 in place, then passes the item to the listener if one is set.
 * The switch's checked state is taken from the status on each bind.
 */
package com.galvonex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.request.AppPersonAuthListRequest;
import com.galvonex.ui.adapter.appcenter.SimpleListItemHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalAuthAdapter<T extends AppPersonAuthListRequest.AppPersonAuth> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> items = new ArrayList<T>();
    private OnAuthSelectListener<T> listener;

    public PersonalAuthAdapter() {
    }


    public void setOnAuthSelectListener(OnAuthSelectListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleListItemHolder itemHolder = (SimpleListItemHolder) holder;
        final T auth = items.get(position);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status 1 becomes 0 and any other value becomes 1; for example, 0 becomes 1 and 2
                // becomes 1. The flip happens before the listener is called, so the listener sees
                // the new value.
                auth.setStatus(auth.getStatus() == 1 ? 0 : 1);
                if (listener != null) {
                    listener.onSelect(auth);
                }
            }
        };
        itemHolder.getCommonListItem().getSingleHolder().setSwitchClickListener(clickListener);
        itemHolder.itemView.setOnClickListener(clickListener);
        itemHolder.getCommonListItem().getSingleHolder().setLeftText(auth.getAppName());
        // Any nonzero status shows as checked.
        itemHolder.getCommonListItem().getSingleHolder().setSwitchChecked(auth.getStatus() != 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_app_personal_auth, parent, false);
        return new SimpleListItemHolder(view);
    }

    public interface OnAuthSelectListener<T> {
        void onSelect(T auth);
    }

    /**
     * Stored by reference, with no notify.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

}

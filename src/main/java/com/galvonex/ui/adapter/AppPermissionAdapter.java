/*
 * Shows a list of app permissions, one row per item, with the permission name, an optional
 * description and a divider between rows. Tapping a row hands that row's permission to the
 * listener set with setPermissionSelectListener, if one is set. setItems supplies the items and
 * keeps the caller's list as it is.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.galvonex.request.AppPermissionListRequest;
import com.galvonex.ui.adapter.appcenter.CommonListItemHolder;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionAdapter<T extends AppPermissionListRequest.AppPermission> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private OnPermissionSelectListener<T> listener;

    private List<T> items = new ArrayList<>();

    public AppPermissionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionSelectListener(OnPermissionSelectListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonListItemHolder permissionHolder = (CommonListItemHolder) holder;
        // Made final so the click listener created below reports the permission bound to this row;
        // each bind replaces the listener, so a recycled row reports its new item.
        final T permission = items.get(position);
        permissionHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(permission);
                }
            }
        });

        permissionHolder.getCommonListItem().getSingleHolder().setLeftText(permission.getName());
        // Only the last row hides its divider. The else branch is needed because a recycled holder
        // may have hidden it before. With 3 items, only position 2 hides it.
        if (position == getItemCount() - 1) {
            permissionHolder.getDivideLine().setVisibility(View.GONE);
        } else {
            permissionHolder.getDivideLine().setVisibility(View.VISIBLE);
        }

        // A null or empty description hides the text view, so rows without one take no extra
        // space.
        if (TextUtils.isEmpty(permission.getDesc())) {
            permissionHolder.getDescText().setVisibility(View.GONE);
        } else {
            permissionHolder.getDescText().setVisibility(View.VISIBLE);
            permissionHolder.getDescText().setText(permission.getDesc());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_app_permission_setting, parent, false);
        return new CommonListItemHolder(view);
    }

    public interface OnPermissionSelectListener<T> {
        void onSelect(T permission);
    }

    /**
     * The list is kept by reference, not copied, and no notify is sent, so the caller must refresh
     * the adapter after setting it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}

/*
 * Shows the enterprise app list in a RecyclerView with a normal mode and an edit mode, and reports
 * clicks, adds, removals and drag moves to one ActionListener. The constructor attaches an
 * ItemTouchHelper whose move callback swaps entries in the same items list that binding reads.
 * bindAppView sets each row's controls for the current mode and stores the position or the item
 * wrapper as view tags. The shared click listener and the long-press dialog read those tags back.
 * Calling setEditMode or setItems rebinds every row, which refreshes those tags.
 */
package com.melvenix.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.AppCenterHolder;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppCenterEnterpriseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The list the adapter shows and changes. setItems puts the caller's own list here, so swaps
     * and removals also change that list.
     */
    private List<com.melvenix.android.ui.model.EnterpriseSortItemWrapper> items = new ArrayList<>();

    /**
     * Read at bind time and by the drag handle's touch listener. Toggle it only through
     * setEditMode so rows rebind.
     */
    private boolean editMode = false;


    /**
     * Returns the live list, including any order the user has set by dragging.
     */
    public List<com.melvenix.android.ui.model.EnterpriseSortItemWrapper> getItems() {
        return items;
    }

    private ActionListener listener;
    private ItemTouchHelper itemTouchHelper;

    /**
     * The recycler view passed in gets the drag helper, so reordering works as soon as the adapter
     * is built.
     */
    public AppCenterEnterpriseAdapter(RecyclerView recyclerView) {
        ItemTouchCallback callback = new ItemTouchCallback(new MoveListener() {
            @Override
            public void onItemMove(int oldPosition, int newPosition) {
                // Swaps just the two neighbouring entries for each reported step. A drag across
                // several rows arrives as a run of single swaps, for example 2→3 and then 3→4.
                Collections.swap(items, oldPosition, newPosition);
                notifyItemMoved(oldPosition, newPosition);
                if (listener != null) {
                    // Reads the item at newPosition after the swap, so the listener gets the item
                    // that was dragged.
                    listener.onMoved(oldPosition, newPosition, items.get(newPosition));
                }
            }
        });
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the entry in place and redraws one row. The position must already be in range,
     * since remove throws otherwise.
     */
    public void replaceItem(int position, com.melvenix.android.ui.model.EnterpriseSortItemWrapper item) {
        items.remove(position);
        items.add(position, item);
        notifyItemChanged(position);
    }

    /**
     * Finds the item by app id, not by position. It removes only the first match and then rebinds
     * every row so the stored position tags stay correct. The given item's app id must not be
     * null, because equals is called on it.
     */
    public void removeItem(int layoutPosition, com.melvenix.android.ui.model.EnterpriseSortItemWrapper item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.getPortalModel().getAppId().equals(items.get(i).getPortalModel().getAppId())) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every callback passes the item as an Object. The remove paths pass -1 as the position, and
     * the receiver must then find the item itself.
     */
    public interface ActionListener {
        void onMoved(int fromPosition, int toPosition, Object item);

        void onItemClick(int position, Object item);

        void onRemove(int position, Object item);

        void onAdd(int position, Object item);

        void onDelete(int position, Object item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each wrapper. Only type 1 gets a holder and a binding, so each item
        // is expected to report 1.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                bindAppView((AppCenterHolder) holder, position);
                break;
        }
    }

    /**
     * Configures one app row. Edit mode shows the drag handle, hides the add button and arrow, and
     * indents the divider by 55 dp. Normal mode hides the drag handle and shows the arrow to app
     * managers or the add button to everyone else.
     */
    private void bindAppView(final AppCenterHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Resets the height to WRAP_CONTENT, because a recycled view may still carry a height from
        // an earlier bind.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(params);
        PortalModel portalModel = items.get(position).getPortalModel();
        Context context = holder.itemView.getContext();

        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) holder.bottomLine.getLayoutParams();

        if (editMode) {
            holder.dragView.setVisibility(View.VISIBLE);
            holder.rightIcon.setVisibility(View.GONE);
            holder.addView.setVisibility(View.GONE);

            if (portalModel.isDeleted()) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            int pd = MelvenixApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.list_divider_padding_left_96base);

            dividerParams.setMargins(DensityUtils.dip2px(context, 45f + 10f), 0, 0, 0);

        } else {

            if (TeamSettings.isAppManager()) {
                holder.addView.setVisibility(View.GONE);
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.VISIBLE);
                holder.rightIcon.setVisibility(View.GONE);
            }

            holder.dragView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            dividerParams.setMargins(MelvenixApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.list_divider_padding_left_96base), 0, 0, 0);
        }

        holder.bottomLine.setLayoutParams(dividerParams);
        // Tags hold the position at bind time, and the click handlers read them back. They go
        // stale if the list changes without a rebind. The delete view and the root's sort tag
        // carry the EnterpriseSortItemWrapper itself.
        holder.dragView.setTag(position);
        holder.addView.setTag(position);
        holder.deleteView.setTag(items.get(position));
        holder.rootView.setTag(position);
        holder.rootView.setTag(R.id.tag_enterprise_sort, items.get(position));

        // Starts a drag only on a finger-down on the handle while edit mode is on. Returning false
        // leaves the touch unconsumed for the rest of the view's handling.
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (itemTouchHelper != null && editMode) {
                        itemTouchHelper.startDrag(holder);
                    }
                }
                return false;
            }
        });
        holder.addView.setOnClickListener(mOnClickListener);
        // Clicks and long presses on a row work only outside edit mode. In edit mode the click
        // listeners are cleared so a tap does not open an item while reordering.
        if (!editMode){
            holder.rootView.setOnClickListener(mOnClickListener);
            holder.itemView.setOnLongClickListener(itemLongClickListener);
        }else {
            holder.rootView.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
        holder.deleteView.setOnClickListener(mOnClickListener);
        ImageLoader.loadDefaultTransformedImage(holder.itemView.getContext(), portalModel.getAppLogo(), holder.logoView, R.drawable.app_img_app_normal);
        holder.nameView.setText(portalModel.getAppName());
        bindTags(holder, portalModel.getTags(), portalModel.getAppNote());
        holder.bindPortal(portalModel);

        // Styles the add button by request status: 0 and 3 get one text, color and background, and
        // 1 and 2 get the other. Any other value keeps whatever style the recycled view had.
        switch (portalModel.reqStatus) {
            case 0:
            case 3:
                holder.addView.setText(R.string.ext_170);
                holder.addView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fc6));
                holder.addView.setBackgroundResource(R.drawable.bg_invite_btn_add);

                break;
            case 1:
            case 2:
                holder.addView.setText(R.string.ext_171);
                holder.addView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fc2));
                holder.addView.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                break;
        }
    }

    /**
     * One shared listener dispatches on view id. Position-based ids cast an Integer tag and look
     * the item up. The delete ids cast a EnterpriseSortItemWrapper tag and report position -1. Nothing happens
     * without a listener, and the default branch also expects an Integer tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.app_center_list_item_tv_add:
                        int addPosition = (int) v.getTag();
                        listener.onAdd(addPosition, items.get(addPosition));
                        break;
                    case R.id.item_view_id:
                        int clickPosition = (int) v.getTag();
                        listener.onItemClick(clickPosition, items.get(clickPosition));
                        break;
                    case R.id.delete_item:
                        com.melvenix.android.ui.model.EnterpriseSortItemWrapper item =  (com.melvenix.android.ui.model.EnterpriseSortItemWrapper) v.getTag();
                        listener.onRemove(-1, item);
                        break;
                    case R.id.swipe:
                        int resetPosition = (int) v.getTag();
                        listener.onItemClick(resetPosition, items.get(resetPosition));
                        break;
                    case R.id.tv_remove:
                        com.melvenix.android.ui.model.EnterpriseSortItemWrapper item1 = (com.melvenix.android.ui.model.EnterpriseSortItemWrapper) v.getTag();
                        listener.onRemove(-1, item1);
                        break;
                    default:
                        int position = (int) v.getTag();
                        listener.onItemClick(position, items.get(position));
                        break;
                }
            }
        }
    };

    /**
     * Shows a three-entry menu. The first entry calls onDelete with the position tag and the
     * wrapper tag. The second calls onRemove with -1 and the wrapper tag. The third, cancel, falls
     * through the switch and only closes the dialog.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            String[] menuItems = new String[]{CursorUtils.getStringById(R.string.ext_172), CursorUtils.getStringById(R.string.delete), CursorUtils.getStringById(R.string.cancel)};
            builder.setTitle(R.string.ext_173).setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            int addPosition = (int) v.getTag();
                            com.melvenix.android.ui.model.EnterpriseSortItemWrapper item0 = (com.melvenix.android.ui.model.EnterpriseSortItemWrapper) v.getTag(R.id.tag_enterprise_sort);
                            listener.onDelete(addPosition, item0);
                            break;
                        case 1:
                            com.melvenix.android.ui.model.EnterpriseSortItemWrapper item = (com.melvenix.android.ui.model.EnterpriseSortItemWrapper) v.getTag(R.id.tag_enterprise_sort);
                            listener.onRemove(-1, item);
                            break;
                    }
                }
            }).show();

            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    };

    /**
     * Shows at most three tag chips. It reuses existing chip views and inflates any that are
     * missing, with a 10-pixel right margin, then trims extra chips. For example, a row that had
     * three chips and now gets one tag keeps the first chip and removes two. With five tags, three
     * chips are kept because the child count never goes above tags.length.
     */
    private void bindTags(AppCenterHolder holder, String[] tags, String appNote) {
        if (tags != null && tags.length > 0) {
            holder.labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.length && i < 3; i++) {
                TextView tv = (TextView) holder.labelLayout.getChildAt(i);
                if (tv == null) {
                    tv = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    holder.labelLayout.addView(tv, params);
                }
                tv.setText(tags[i]);
            }
            int count = holder.labelLayout.getChildCount();
            if (count > tags.length) {
                holder.labelLayout.removeViews(tags.length, (count - tags.length));
            }

        } else {
            holder.labelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 is inflated here. Any other type leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fag_app_center_enterprise_item,
                        parent, false);
                holder = new AppCenterHolder(view);
                break;
        }

        return holder;
    }


    /**
     * Stores the reference without copying it and rebinds every row.
     */
    public void setItems(List<com.melvenix.android.ui.model.EnterpriseSortItemWrapper> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so that visibility, listeners and divider margins match the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public interface MoveListener {
        void onItemMove(int oldPosition, int newPosition);
    }


}

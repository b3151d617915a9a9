/*
 * Shows AppClassify filters in a full-screen PopupWindow, as a four-column grid driven by
 * GroupFilterAdapter, with a button that switches the adapter's edit mode on and off. The grid
 * height follows the item count. The button is swapped for a placeholder view when there are four
 * or fewer entries and one of them has id "3". Selecting a cell closes the popup and forwards the
 * item. Deleting asks for confirmation, removes the classify through ClassifyTypeDao and from the
 * shared list, then resizes the grid. Dismissing resets edit mode and the button label before
 * telling the FilterPopupListener.
 */
package com.galvonex.im.group.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.domain.AppClassify;
import com.galvonex.im.group.classify.cache.ClassifyTypeDao;
import com.galvonex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupFilterPopup extends PopupWindow{

    private Context mContext;
    private View mView;
    private TextView mButton;
    private RecyclerView mRecyclerView;
    private GroupFilterAdapter adapter;
    /**
     * Row cap used by updateHeight once there are more than 16 entries.
     */
    private int maxRows = 5;
    private List<AppClassify> items;
    private FilterPopupListener listener;

    public interface FilterPopupListener{
        void onSelect(AppClassify item);
        void onDelete(AppClassify item);
        void dismiss();
    }

    public GroupFilterPopup(Context context, List<AppClassify> items,FilterPopupListener listener) {
        super(context);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.popup_bg_v9));
        setAnimationStyle(R.style.adminlocation_popupwindow_anim);
        this.listener = listener;
        this.items = items;
        this.mContext = context;
        // init reads items, so the fields must be assigned before it runs.
        init(context);
    }

    private void init(final Context context) {
       View view = LayoutInflater.from(context).inflate(R.layout.group_filter_layout, null);
       setContentView(view);
       mButton = (TextView) view.findViewById(R.id.button);
       mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
       mView = view.findViewById(R.id.view);
        // updateHeight uses mRecyclerView, so it can only run after the views are looked up.
        if (items != null) {
            updateHeight(items.size());
            // The edit button is hidden when the list is short and contains the entry with id "3"
            boolean hasEdit;
            // More than four entries always shows the button; for example, three entries including
            // id "3" hide it, while five entries including "3" show it.
            if (items.size() > 4) {
                hasEdit = true;
            } else {
                hasEdit= true;
                for (AppClassify item : items) {
                    if (TextUtils.equals(item.id, "3")){
                        hasEdit=false;
                        break;
                    }
                }
            }
            if (hasEdit){
                mButton.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
            }
            else {
                mButton.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            }
        }
        // The empty handler makes the content area clickable, so taps on it do not fall through to
        // root, whose handler dismisses the popup.
        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null list becomes an empty one so the adapter and the delete path share a real list;
        // the height and button setup above were skipped in that case.
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new GroupFilterAdapter(context, items, new GroupFilterAdapter.OnFilterListener() {
            @Override
            public void onSelect(AppClassify item) {
                // The popup closes before the selection is forwarded.
                dismiss();
                if (listener != null) {
                    listener.onSelect(item);
                }
            }

            @Override
            public void onDelete(final AppClassify item, final int position) {
                if (items != null) {
                    // The cast requires the popup's context to be an Activity.
                    DialogUtils.showDialog((Activity) mContext, mContext.getString(R.string.tips), String.format(mContext.getString(R.string.make_sure_delete_filter), item.name), mContext.getString(R.string.cancel), null, mContext.getString(R.string.sure),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    ClassifyTypeDao.getInstance().deleteClassify(item.id);
                                    // position is the one bound to the cell. After removal, the
                                    // range change rebinds the later cells so their position tags
                                    // and last-cell styling move down; for example, deleting index
                                    // 2 of 6 rebinds from index 2 on.
                                    items.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, items.size());
                                    // updateHeight returns early on zero, so deleting the last
                                    // entry leaves the grid at its previous height.
                                    updateHeight(items.size());
                                    if (listener != null) {
                                        listener.onDelete(item);
                                    }
                                }
                            });
                }

            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned state picks the label: "done" while editing, "edit" otherwise.
                if (adapter.toggleEditMode()) {
                    mButton.setText(R.string.done);
                    mButton.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc5_fc5_50));
                } else {
                    mButton.setText(R.string.edit);
                    mButton.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc2_fc2_50));
                }
            }
        });
        // Four columns match updateHeight's four-entries-per-row steps.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // With no item animator, the notifyItemChanged calls on selection redraw cells without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Rows come to ceil(size / 4), capped at maxRows, times 48dp; for example, 7 entries give 2
     * rows, or 96dp, and 20 entries give 5 rows. Size 0 leaves the height unchanged.
     */
    private void updateHeight(int size) {
        if (size == 0) return;
        int rows = 4;
        if (size <= 4) {
            rows = 1;
        } else if (size <= 8) {
            rows = 2;
        } else if (size <= 12) {
            rows = 3;
        } else if (size <= 16) {
            rows = 4;
        } else {
            rows = maxRows;
        }
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.height = rows * DensityUtils.dipToPx(mContext, 48.0F);
        mRecyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void dismiss() {
        // The reset steps run after the window is closed. An exception in any of them is caught
        // and ignored, and then listener.dismiss is not reached.
        super.dismiss();
        try {
            adapter.exitEditMode();
            adapter.notifyDataSetChanged();
            mButton.setText(R.string.edit);
            mButton.setTextColor(mContext.getResources().getColorStateList(R.color.selector_text_fc2_fc2_50));
            if (listener != null) {
                listener.dismiss();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Contents are copied into the existing list instead of replacing it, because the adapter
     * holds that same list instance.
     */
    public void setItems(List<AppClassify> items) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        if (this.items != null) {
            updateHeight(this.items.size());
            boolean hasEdit;
            if (this.items.size() > 4) {
                hasEdit = true;
            } else {
                hasEdit= true;
                for (AppClassify item : this.items) {
                    if (TextUtils.equals(item.id, "3")){
                        hasEdit=false;
                        // Edit mode is left when the button becomes hidden, since that button is
                        // the only control here that switches edit mode back.
                        adapter.exitEditMode();
                        break;
                    }
                }
            }
            if (hasEdit){
                mButton.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
            }
            else {
                mButton.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
            }
        }
        // While the popup is hidden the adapter is not notified here.
        if (isShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the popup is placed at the anchor's bottom edge on screen and sized to
        // the rest of the screen; for example, a 1920px screen with the anchor's bottom at 300
        // gives a height of 1620 at y 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int anchorLoc = location[1] + anchor.getHeight();
            setHeight(ScreenUtils.getScreenHeight(mContext) - anchorLoc);
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorLoc);
        } else {
            super.showAsDropDown(anchor);
        }
    }
}

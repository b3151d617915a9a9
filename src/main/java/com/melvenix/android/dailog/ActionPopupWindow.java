/*
 * Shows a dropdown-style popup that lists MenuItem rows and reports taps on them to an
 * ItemActionListener; a second constructor takes any layout and only wires a close view. In the
 * list form, mActionItems is the one list the PopupMenuAdapter was built on. The setters therefore
 * clear and refill it in place and call notifyDataSetChanged instead of swapping adapters. Item
 * clicks read mItemClickListener and mActionItems at click time, so a new listener or new items
 * take effect without rebinding. Each refill also puts the longest title into the popup_extra text
 * view, which, like the adapter, is set up only by the first constructor.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.adapter.PopupMenuAdapter;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ActionPopupWindow extends PopupWindow {
    private Context mContext;
    private ListView mListView;
    private LinearLayout mMaskLayout;
    private PopupMenuAdapter mAdapter;
    private TextView mTextView;
    private TextView mExtraTextView;
    /**
     * Shared by reference with mAdapter, so it is cleared and refilled but never reassigned; a
     * row's list position is therefore its index here.
     */
    private ArrayList<MenuItem> mActionItems = new ArrayList<>();
    /**
     * Read on every item click; while it is null, taps on rows do nothing.
     */
    private ItemActionListener mItemClickListener = null;

    /**
     * Builds the list form from R.layout.status_pop; focusable plus outside-touchable lets a touch
     * outside the popup close it.
     */
    public ActionPopupWindow(Context context, int width, int height, int animationStyle) {
        super(context);
        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.status_pop, null));
        setAnimationStyle(animationStyle);
        // Called for its side effect of caching mListView; it must follow setContentView because
        // it searches the inflated content.
        getListView();
        mExtraTextView = (TextView) getContentView().findViewById(R.id.popup_extra);

        // Always null in a new instance, so this always runs; a tap on the mask area dismisses the
        // popup.
        if (mMaskLayout == null) {
            mMaskLayout = (LinearLayout) getContentView().findViewById(R.id.pop_menu_mask);
            mMaskLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }

            });
        }
        // The adapter is given mActionItems itself, which is why later edits to that list only
        // need notifyDataSetChanged.
        mAdapter = new PopupMenuAdapter(mContext, mActionItems);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos comes from the ListView and indexes mActionItems directly because the
                // adapter renders that same list.
                if (mItemClickListener != null)
                    mItemClickListener.onItemAction(mActionItems.get(pos), pos);
            }
        });
    }

    /**
     * Builds the custom form: viewId is the layout to inflate and closeViewId the view whose click
     * dismisses. If closeViewId is not in the layout, no close handler is set. No list, adapter or
     * extra text view is looked up here; getTextView caches tv_tip_text if the layout has it.
     */
    public ActionPopupWindow(Context context, int width, int height, int animationStyle, int viewId, int closeViewId) {
        super(context);
        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.pop_menu_bg));
        setContentView(LayoutInflater.from(mContext).inflate(viewId, null));
        setAnimationStyle(animationStyle);
        final View dialogue = getContentView().findViewById(closeViewId);
        getTextView();
        if (dialogue != null) {
            dialogue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionPopupWindow.this.dismiss();
                }
            });
        }
    }

    /**
     * Scans once and replaces the kept item only when a title is strictly longer, so ties keep the
     * earliest: for "Copy", "Delete", "Remove" the result is "Delete". Returns null for a null or
     * empty list.
     */
    private MenuItem findLongestItem(List<MenuItem> menuItems) {
        MenuItem longestItem = null;
        if (null != menuItems && !menuItems.isEmpty()) {
            for (MenuItem menuItem : menuItems) {
                if (null != longestItem) {
                    if (menuItem.mTitle.length() > longestItem.mTitle.length()) {
                        longestItem = menuItem;
                    }
                } else {
                    longestItem = menuItem;
                }
            }
        }
        return longestItem;
    }

    /**
     * Does nothing when viewId is absent from the content view, so callers can pass ids that only
     * some layouts contain.
     */
    public void setViewClickListener(int viewId, View.OnClickListener listener) {

        if (getContentView().findViewById(viewId) != null) {
            getContentView().findViewById(viewId).setOnClickListener(listener);
        }

    }

    /**
     * Rebuilds the items from a LinkedHashMap whose insertion order becomes the row order. Each
     * key is passed to MenuItem as its first resource argument and a non-null value as the second;
     * that value is also used as the extra text's left drawable.
     */
    public void setActionItemsFromMap(Context context, LinkedHashMap<Integer, Integer> map, final ItemActionListener itemClickListener) {
        mActionItems.clear();
        for (int key : map.keySet()) {
            MenuItem menuItem = null;
            if (map.get(key) == null) {
                menuItem = new MenuItem(context, key);
            } else {
                menuItem = new MenuItem(context, key, map.get(key));
            }
            if (menuItem != null)
                mActionItems.add(menuItem);
        }
        mItemClickListener = itemClickListener;
        // Must follow the refill so the list redraws from the new contents.
        mAdapter.notifyDataSetChanged();
        MenuItem longestItem = findLongestItem(mActionItems);
        // An empty map leaves no longest item, so the extra text is blanked and its drawables
        // removed.
        if (longestItem == null) {
            mExtraTextView.setText("");
            ActivityUtils.clearDrawables(mExtraTextView);
            return;
        }
        // setText(int) loads the string resource; the map lookup below finds a drawable only if
        // titleResId equals the key the item was built from.
        mExtraTextView.setText(longestItem.titleResId);
        if (map.get(longestItem.titleResId) == null) {
            ActivityUtils.clearDrawables(mExtraTextView);
        } else {
            ActivityUtils.setLeftDrawable(mExtraTextView, map.get(longestItem.titleResId));
        }
    }

    /**
     * Takes ready items and copies them into mActionItems. It sets the row click handler again
     * with the constructor's behaviour and gives the extra text the longest mTitle, always
     * clearing its drawables.
     */
    public void setActionItems(Context context, List<MenuItem> menuItems, final ItemActionListener itemClickListener) {
        mActionItems.clear();
        mActionItems.addAll(menuItems);
        mItemClickListener = itemClickListener;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (mItemClickListener != null)
                    mItemClickListener.onItemAction(mActionItems.get(pos), pos);
            }
        });
        mAdapter.notifyDataSetChanged();
        MenuItem longestItem = findLongestItem(mActionItems);
        // For an empty list the extra text becomes empty rather than keeping the previous title.
        mExtraTextView.setText(longestItem == null ? "" : longestItem.mTitle);
        ActivityUtils.clearDrawables(mExtraTextView);
    }

    /**
     * Skipped while no list view has been found, as in the custom form unless getListView located
     * popwindow_list there.
     */
    public void setListBackground(int drawableResId) {
        if (null != mListView) {
            mListView.setBackgroundResource(drawableResId);
        }
    }

    /**
     * Looks up popwindow_list and caches it; returns null when the content view lacks that id, and
     * a null result is looked up again on the next call.
     */
    public ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) getContentView().findViewById(R.id.popwindow_list);
        }
        return mListView;
    }

    public TextView getTextView() {
        if (mTextView == null) {
            mTextView = (TextView) getContentView().findViewById(R.id.tv_tip_text);
        }
        return mTextView;
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Values are pixels and the left margin is kept. The change runs 300 ms later on the list's
     * queue, and the cast requires the list's parent to be a LinearLayout.
     */
    public void setListMargins(int top, int right, int bottom) {
        if (null != mListView) {
            mListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                    lp.setMargins(lp.leftMargin, top, right, bottom);
                    mListView.setLayoutParams(lp);

                }
            }, 300);

        }
    }

    /**
     * Empties the shared list in place and refreshes; the listener and the extra text keep their
     * last values.
     */
    public void clearItems() {
        mActionItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public interface ItemActionListener {
        /**
         * index is the clicked row position, equal to the item's index in the list last set.
         */
        void onItemAction(MenuItem menuItem, int index);
    }
}

/*
 * Shows a popup menu anchored below a view, built from a LinkedHashMap whose keys become item
 * titles and whose optional values are icon resource ids. Items are kept in mActionItems, which
 * the PopupMenuAdapter shares, so each show method clears and refills it before notifying the
 * adapter. After each fill, the item with the longest title is written into the extra text view
 * along with its icon. A row click reports the item and its position without dismissing, while the
 * mask view dismisses the popup.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 更多菜单dialog
 */
public class MoreMenuDialog extends PopupWindow {

	private Context mContext;
	/** 保存item的列表 */
	private ArrayList<MenuItem> mActionItems = new ArrayList<MenuItem>();

	/** item选中 */
	private MenuItemListener itemClickListener = null;

	private PopupMenuAdapter adapter;

	private ListView mListView;

	private TextView extraTextView;

	public MoreMenuDialog(Context context, int width, int height, int styleId) {
		super(context);
		mContext = context;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);
		// A background drawable is set so the popup has one, here a transparent color.
		Drawable drawable = mContext.getResources().getDrawable(
				R.color.transparent);
		setBackgroundDrawable(drawable);

		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.pop_groupfile, null));
		setAnimationStyle(styleId);

		// Must follow setContentView, because initUI finds its views inside the content view.
		initUI();
	}

	private void initUI() {

		getListView();
		extraTextView = (TextView) getContentView().findViewById(
				R.id.popup_extra);

		// The field has no initializer, so on this first call the mask is found and given its
		// dismiss listener.
		if (maskView == null) {
			maskView = (LinearLayout) getContentView().findViewById(
					R.id.pop_menu_mask);
			maskView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MoreMenuDialog.this.dismiss();
				}

			});
		}

		adapter = new PopupMenuAdapter(mContext, mActionItems);
		mListView.setAdapter(adapter);
		// The click does not dismiss; that is left to the listener or the mask.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(mActionItems.get(position),
							position);
				}
			}
		});

	}

	/**
	 * Compares mTitle lengths in characters, and only a strictly longer title replaces the current
	 * pick; with "Edit", "Delete", "Rename", "Delete" is kept because "Rename" is only equal in
	 * length.
	 */
	private MenuItem findLongestItem(List<MenuItem> items) {
		MenuItem longest = null;

		if (items == null || items.isEmpty()) {
			return null;
		}

		for (MenuItem item : items) {
			if (longest == null) {
				longest = item;
				continue;
			}

			if (item.mTitle.length() > longest.mTitle.length()) {
				longest = item;
			}
		}

		return longest;
	}

	/**
	 * Sized to wrap its content, with the title-bar popup animation.
	 */
	public static MoreMenuDialog createDefault(Context context) {
		return new MoreMenuDialog(context,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				R.style.titlebar_popupwindow_anim);
	}

	/**
	 * 设置菜单项
	 *
	 * @param context
	 * @param items
	 * @param itemClickListener
	 */
	public void showItems(Context context,
						  LinkedHashMap<Integer, Integer> items, MenuItemListener itemClickListener) {
		mActionItems.clear();
		// LinkedHashMap iteration gives insertion order, which becomes the menu order; a null
		// value builds an item without an icon.
		for (Integer iconId : items.keySet()) {
			MenuItem oneItem;
			if (items.get(iconId) == null) {
				oneItem = new MenuItem(context, iconId);
			} else {
				oneItem = new MenuItem(context, iconId,
						items.get(iconId));
			}
			if (oneItem != null) {
				mActionItems.add(oneItem);
			}
		}

		// Set after the list is built, so clicks on the new rows use the new listener.
		this.itemClickListener = itemClickListener;
		adapter.notifyDataSetChanged();

		// With no entries findLongestItem returns null, and the extra view is cleared.
		MenuItem item = findLongestItem(mActionItems);
		if (item == null) {
			extraTextView.setText("");
			ActivityUtils.clearDrawables(extraTextView);
			return;
		}
		// Matches the map key to the item's titleResId, so the icon shown beside it is the one
		// stored for that key.
		extraTextView.setText(item.titleResId);
		if (items.get(item.titleResId) == null) {
			ActivityUtils.clearDrawables(extraTextView);
		} else {
			// Here the icon goes on the left of the extra text.
			ActivityUtils.setLeftDrawable(extraTextView, items.get(item.titleResId));
		}

	}

	/**
	 * 带check点的
	 *
	 * @param context
	 * @param items
	 * @param itemClickListener
	 */
	public void showItemsWithChecks(Context context,
									LinkedHashMap<Integer, Integer> items,
									LinkedHashMap<Integer, Boolean> checkedMap,
									MenuItemListener itemClickListener) {
		mActionItems.clear();
		Iterator<Integer> itIcons = items.keySet().iterator();
		Iterator<Integer> itChecks = checkedMap.keySet().iterator();

		// Walks both maps in step and stops at the shorter one; 3 items with 2 check entries give
		// only the first 2 items.
		while (itIcons.hasNext() && itChecks.hasNext()) {
			int titleResId = itIcons.next();
			// Only advances the check iterator to keep the two counts paired; the checked state is
			// looked up by titleResId below.
			itChecks.next().intValue();

			MenuItem oneItem;
			if (items.get(titleResId) == null) {
				oneItem = new MenuItem(context, titleResId);
			} else {
				oneItem = new MenuItem(context, titleResId,
						items.get(titleResId));
			}
			// Checking for null first avoids unboxing a missing entry, so an absent key leaves the
			// item unchecked.
			if (checkedMap.get(titleResId) != null
					&& checkedMap.get(titleResId)) {
				oneItem.checked = true;
			}

			if (oneItem != null) {
				mActionItems.add(oneItem);
			}
		}

		this.itemClickListener = itemClickListener;
		adapter.notifyDataSetChanged();

		MenuItem item = findLongestItem(mActionItems);
		if (item == null) {
			extraTextView.setText("");
			ActivityUtils.clearDrawables(extraTextView);
			return;
		}
		extraTextView.setText(item.titleResId);
		if (items.get(item.titleResId) == null) {
			ActivityUtils.clearDrawables(extraTextView);
		} else {
			// Unlike showItems, the icon is placed on the right of the extra text.
			extraTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					context.getResources().getDrawable(items.get(item.titleResId)),
					null);
		}

	}

	private LinearLayout maskView;

	/**
	 * Finds the list on first call and caches it for later calls.
	 */
	public ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) getContentView().findViewById(
					R.id.popwindow_list);
		}
		return mListView;
	}

	public void showBelowView(View view) {
		// Anchors the popup at the bottom-left corner of the given view.
		showAsDropDown(view);
	}

	public interface MenuItemListener {
		/**
		 * @param item
		 * @param position
		 *            0-base
		 */
		public void onItemClick(MenuItem item, int position);
	}

}

/*
 * A footer bar of five item buttons found by id in the inflated layout; tapping one gives it the
 * selected color and icon, resets the others, then tells the listener its index. Labels and icons
 * come from the arrays passed to setFooterMenuViewRids, which stores the icon arrays and selects
 * item 0; the constructors pass the built-in arrays. selectItem reads normalIcons and
 * selectedIcons, so those arrays must be set before any selection.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hqy.yzj.R;

public class FooterMenuView extends LinearLayout {

	private final Context mContext;
	// / 5个菜单项的数量。
	private final int COUNT = 5;

	/**
	 * Entry i of textIds, normalIconIds, selectedIconIds and itemIds all describe the same slot;
	 * each needs at least COUNT entries.
	 */
	private final int[] textIds = { R.string.footer_menu_message,
			R.string.footer_menu_app, R.string.footer_menu_discovery,
			R.string.footer_menu_college, R.string.footer_menu_work };

	private final int[] normalIconIds = { R.drawable.toolbar_btn_message_normal,
			R.drawable.toolbar_btn_app_normal,
			R.drawable.common_btn_discover_normal,
			R.drawable.toolbar_btn_address_normal,
			R.drawable.common_btn_work_normal };

	private final int[] selectedIconIds = {
			R.drawable.toolbar_btn_message_focus,
			R.drawable.toolbar_btn_app_focus,
			R.drawable.common_btn_discover_down,
			R.drawable.toolbar_btn_address_focus,
			R.drawable.common_btn_work_down };

	/** 自定义的Item */
	private FooterMenuItemButton[] items;

	/**
	 * The position reported to the listener and used by selectItem is the index of the view's id
	 * in this array.
	 */
	private final int[] itemIds = { R.id.footer_menu_item_status,
			R.id.footer_menu_item_message, R.id.footer_menu_item_work,
			R.id.footer_menu_item_college, R.id.footer_menu_item_app };

	private int[] normalIcons;
	private int[] selectedIcons;

	public FooterMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		initViews();
	}

	public FooterMenuView(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initViews();
	}

	private void initViews() {
		items = new FooterMenuItemButton[COUNT];
		for (int i = 0; i < COUNT; i++) {
			items[i] = (FooterMenuItemButton) findViewById(itemIds[i]);
			// Copy of the loop index captured by the click listener.
			final int position = i;
			items[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The highlight changes before the listener is called.
					selectItem(position);
					if (menuItemListener != null) {
						menuItemListener.onItemClick(position);
					}
				}

			});
		}
		// Must follow the loop above, since it sets text on every entry of items.
		setFooterMenuViewRids(textIds, normalIconIds, selectedIconIds);
	}

	/**
	 * Every item is restyled, so a position from 0 to 4 leaves exactly one selected; any other
	 * value leaves all five normal.
	 */
	public void selectItem(int position) {
		for (int i = 0; i < COUNT; i++) {
			if (position == i) {
				items[i].setTextColor(mContext.getResources().getColor(
						R.color.timeline_types_text_selected));
				items[i].setIconResource(selectedIcons[i]);
			} else {
				items[i].setTextColor(mContext.getResources().getColor(
						R.color.timeline_types_text_normal));
				items[i].setIconResource(normalIcons[i]);
			}
		}
	}

	private OnMenuItemListener menuItemListener = null;

	public OnMenuItemListener getMenuItemListener() {
		return menuItemListener;
	}

	public interface OnMenuItemListener {
		public void onItemClick(int position);
	}

	/**
	 * 设置Menuitem的名称和资源
	 * 
	 * @param textIds
	 * @param normalIconIds
	 * @param selectedIconIds
	 */

	public void setFooterMenuViewRids(int[] textIds, int[] normalIconIds,
			int[] selectedIconIds) {
		// Any null or empty array leaves labels, icons and selection unchanged.
		if (textIds == null || textIds.length == 0 || normalIconIds == null
				|| normalIconIds.length == 0 || selectedIconIds == null
				|| selectedIconIds.length == 0) {
			return;
		}
		// Returns only when both pairs differ in length; lengths 5, 5, 4 pass on, and an array
		// shorter than COUNT then throws ArrayIndexOutOfBoundsException in the loop or in
		// selectItem.
		if (textIds.length != normalIconIds.length
				&& normalIconIds.length != selectedIconIds.length) {
			return;
		}

		for (int i = 0; i < COUNT; i++) {
			items[i].setText(textIds[i]);
		}
		// The arrays are kept by reference and read by every later selectItem call.
		normalIcons = normalIconIds;
		selectedIcons = selectedIconIds;
		selectItem(0);
	}

	public void setOnMenuItemListener(
			OnMenuItemListener onFooterMenuItemListener) {
		this.menuItemListener = onFooterMenuItemListener;
	}
}

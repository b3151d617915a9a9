/*
 * Binds a row of task executors as avatar cells, each with a portrait, an optional finished badge
 * and a screen name. Rows are inflated once with itemPadding on both sides and reused through a
 * UserItemViewHolder in the tag. Data is bound only when the requested position equals the
 * parent's current child count. Entries that have no user, or whose user id is blank, show a
 * "more" icon with the name and badge hidden.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.TodoTask;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DensityUtils;

import java.util.List;

public class UserHeaderAdapter extends BaseAdapter {

	public static class UserItemViewHolder {
		public ImageView portrait;
		public ImageView finishIcon;
		public TextView screenName;
		public View rootView;

		public String id;
	}

	public String type = "";
	private List<TodoTask.TodoExecutor> items;
	private Context ctx;

	public UserHeaderAdapter(Context context, List<TodoTask.TodoExecutor> items) {
		this.ctx = context;
		this.items = items;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged. A null list
	 * gives a count of zero.
	 */
	public void setItems(List<TodoTask.TodoExecutor> items) {
		this.items = items;
	}

	/**
	 * The padding is applied only when a cell is inflated, so set it before the first layout;
	 * existing cells keep their old padding.
	 */
	public int itemPadding; // 初始间距

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserItemViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.user_image_header_item,
					null);
			holder = new UserItemViewHolder();
			holder.rootView = convertView.findViewById(R.id.root);
			holder.portrait = (ImageView) convertView
					.findViewById(R.id.portrait);
			holder.finishIcon = (ImageView) convertView
					.findViewById(R.id.is_finish_icon);
			holder.screenName = (TextView) convertView
					.findViewById(R.id.screen_name);
			// 动态设置图片的间隔
			holder.rootView.setPadding(itemPadding, 0, itemPadding, 0);
			convertView.setTag(holder);
		} else {
			holder = (UserItemViewHolder) convertView.getTag();
		}

		// 只有最后一个才会执行加载图片操作
		if (parent.getChildCount() == position) {
			if (items.get(position) != null
					&& items.get(position).user != null) {
				if (items.get(position).isFinish) {
					holder.finishIcon.setVisibility(View.VISIBLE);
				} else {
					holder.finishIcon.setVisibility(View.GONE);
				}
				holder.screenName.setVisibility(View.VISIBLE);
				holder.screenName.setText(items.get(position).user.screenName);
				// A non-blank id records the user on the holder and loads the portrait at the 180
				// spec on a people placeholder.
				if (!DensityUtils.isBlank(items.get(position).user.getId())) {
					holder.id = items.get(position).user.getId();
					String portraUrl = items.get(position).user.profileImageUrl;
					portraUrl = ImageLoader.appendSpec(portraUrl, 180);
					ImageLoader.loadImageWithPlaceholder(ctx, portraUrl, holder.portrait,
							R.drawable.common_img_people);
				} else {
					holder.screenName.setVisibility(View.GONE);
					holder.portrait.setImageResource(R.drawable.detail_icon_more);
					holder.finishIcon.setVisibility(View.GONE);
				}
			} else {
				holder.screenName.setVisibility(View.GONE);
				holder.portrait.setImageResource(R.drawable.detail_icon_more);
				holder.finishIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}

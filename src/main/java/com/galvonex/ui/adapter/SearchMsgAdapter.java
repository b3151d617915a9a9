/*
 * Shows shared-message search results, each row with the send time, title, sender name, a
 * thumbnail and a divider. items starts as null, so getCount reports 0 and getItem returns null
 * until setItems supplies a list. appendItems adds more results to that same list.
 * getLastMessageId returns the id of the final row.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ShareMessage;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class SearchMsgAdapter extends BaseAdapter {
	
	private List<ShareMessage> items;
	private Context mContext;

	public SearchMsgAdapter(Context context) {
		this.mContext = context;
	}

	public List<ShareMessage> getItems() {
		return items;
	}
	
	/**
	 * Returns null for a null or empty list, and otherwise the message id of the last item.
	 */
	public String getLastMessageId() {
		if (items != null && items.size() > 0) {
			return items.get(items.size() - 1).getMessageId();
		}
		return null;
	}

	public void setItems(List<ShareMessage> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public void appendItems(List<ShareMessage> list) {
		// This adds into the list given to setItems, so setItems must run first with a list that
		// accepts additions.
		items.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchMsgViewHolder holder;
		if (convertView == null) {
			// The layout is inflated against the parent without attaching it, so the XML layout
			// params are applied and the ListView still adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_app_msgs_item, parent, false);
			holder = new SearchMsgViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchMsgViewHolder) convertView.getTag();
		}
		
		ShareMessage item = items.get(position);
		// Concatenating with an empty string turns each value into text, and a null becomes the
		// literal text null.
		holder.contactInfoHolder.setSecondLineTextSafe(item.getSendTime() + "");
		holder.contactInfoHolder.setFirstLineTextSafe(item.getTitle() + "");
		
		Person person = Cache.getPersonByWbId(item.getPersonId() + "");
		String name = "";
		// The current user's own messages use the current user's name. Other senders are looked up
		// in the person cache, and an unknown sender leaves the name empty.
		if (CurrentUser.get().isCurrentMe("" + item.getPersonId())) {
			name = CurrentUser.get().name;
		} else if (person != null) {
			name = person.name;
		}
		holder.contactInfoHolder.setFileOwnerVisibility(View.VISIBLE);
		holder.contactInfoHolder.setFileOwnerText(name + "");
		holder.contactInfoHolder.loadAppAvatar(item.getThumbUrl());

		// The item is stored under its own tag key, so the holder kept by setTag stays in place.
		convertView.setTag(R.id.search_app_msg_filter, item);
		
		// The last row hides its divider. Both branches set visibility because a recycled row may
		// come from either position.
		if (position == getCount() - 1) {
			holder.dividerLine.setVisibility(View.GONE);
		} else {
			holder.dividerLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public class SearchMsgViewHolder {
		
		public View dividerLine;
		public CommonListItemView contactInfoHolder;
		
		public SearchMsgViewHolder(View v) {
			dividerLine = v.findViewById(R.id.line_divider);
			contactInfoHolder = ((CommonListItem)v.findViewById(R.id.common_list_item)).getContactInfoHolder();
		}
	}

}

/*
 * List adapter that renders search results from the inherited dataList using two row layouts,
 * chosen by getItemViewType. App results use AppItemHolder and other results use
 * SearchResultViewHolder. getView inflates a row only when the recycled view lacks the matching
 * holder in its tag, then binds the item together with its neighbours and the flags from
 * searchParams. Call setContactList and setKeywords before rows are created, because their values
 * reach a holder only when that holder is built.
 */
package com.galvonex.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.search.base.SearchResultList;
import com.galvonex.search.other.holder.AppItemHolder;

import java.util.List;

public class SearchResultAdapter extends SearchResultList {

	/**
	 * Handed to each newly built SearchResultViewHolder as its selected persons; a holder reused
	 * from a recycled view is not given a later list.
	 */
	private List<Person> contactList;
	/**
	 * Handed to each newly built SearchResultViewHolder as its unselectable ids.
	 */
	private List<String> keywords;
	/**
	 * Looked up by app id to decide whether an app result is already added.
	 */
	private PortalModelDao appDao = new PortalModelDao("");

	public SearchResultAdapter(Context mContext, SearchParam searchParams) {
		super(mContext, searchParams);
	}

	public void setContactList(List<Person> ac) {
		contactList = ac;
	}

	public void setKeywords(List<String> kws) {
		keywords = kws;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 only for search type 8 and 0 otherwise, including when the list is empty and
		// the item is null.
		SearchResult mSr = getItemAt(position);
		int itemType = 0;
		// search type 8 is shown with the app item layout
		if (null != mSr && 8 == mSr.searchType) {
			itemType = 1;
		}
		return itemType;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case 0:
				SearchResultViewHolder holder;
				// A recycled view may carry the other row type's holder, so the view is reused
				// only when its tag is the right holder class.
				if (v == null || v.getTag() == null
						|| !(v.getTag() instanceof SearchResultViewHolder)) {
					v = LayoutInflater.from(mContext).inflate(R.layout.v8_fag_common_item_withavatar, parent,false);
					holder = new SearchResultViewHolder(v, mContext);
					
					holder.setCheckable(searchParams.isCheckable());
					holder.setSelectedPersons(contactList);
					holder.setShowSendMsg(searchParams.isShowSendMsg());
					holder.setUnselectableIds(keywords);
					v.setTag(holder);
				} else {
					holder = (SearchResultViewHolder) v.getTag();
				}
				// Neighbours are passed for layout decisions; with three items, position 0 gets a
				// null previous item and position 2 gets a null next item.
				holder.bindItem(this.getItemAt(position),
						position,
						position > 0 ? this.getItemAt(position - 1) : null,
						position < this.getCount() - 1 ? this
								.getItemAt(position + 1) : null,
						searchParams.getKeyWord(), !searchParams.isLoadMore(), searchParams.getMessageNumFound(), searchParams.isFromSearchAll(), searchParams.isFromMsg());
				break;
			case 1:
				AppItemHolder appItemHolder;
				if(null == v || null == v.getTag() || !(v.getTag() instanceof AppItemHolder)){
					v = LayoutInflater.from(mContext).inflate(R.layout.search_app_list_item, parent,false);
					appItemHolder = new AppItemHolder(v);
					
				} else {
					appItemHolder = (AppItemHolder) v.getTag();
				}
				// Reads dataList by raw position, unlike getItemAt, which clamps.
				boolean hasAdded = appDao.findByAppId(dataList.get(position).getAppPortalModel().getAppId()) != null;
				appItemHolder.bind((Activity) mContext,
						dataList.get(position).getAppPortalModel(), position, hasAdded,this.getItemAt(position), position > 0 ? this.getItemAt(position - 1) : null,
						position < this.getCount() - 1 ? this.getItemAt(position + 1) : null, !searchParams.isLoadMore());
				break;

			default:
				break;
		}
		return v;
	}

	@Override
	public SearchResult getItemAt(int position) {
		return dataList.size() <= 0 ? null : position >= dataList.size() ? dataList
				.get(dataList.size() - 1) : dataList.get(position);
	}
}

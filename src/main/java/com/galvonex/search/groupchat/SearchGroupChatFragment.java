/*
 * Serves the group-chat tab of search. initData builds group-only search parameters and starts a
 * SearchTask. isSearchDeferred can fill the list at once from pages already held in
 * SearchAllCache: group results (page 3) and message results (page 4). A SearchClearEvent,
 * delivered on the main thread, clears the view and the keyword and reloads the same task. The
 * EventBus subscription is added in onActivityCreated and removed in onDetach.
 */
package com.galvonex.search.groupchat;

import android.os.Bundle;
import android.view.View;

import com.melvenix.android.domain.SearchResult;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchGroupChatFragment extends SearchBaseFragment {

	/**
	 * The tab position is kept in the inherited mPosition field; the fragment needs nothing else
	 * at construction.
	 */
	public static SearchGroupChatFragment newInstance(int position) {
		SearchGroupChatFragment f = new SearchGroupChatFragment();
		f.mPosition = position;
		return f;
	}

	@Override
	protected void initData() {
		// Type 2 search with 10-row pages. Groups and files are shown, contacts are not, and only
		// groups are searched. keyword and sourceTag must already be set, because the task starts
		// at the end of this method.
		searchParams = new SearchParam();
		searchParams.setSearchType(2);
		searchParams.setPageSize(10);
		searchParams.setLimit(10);

		searchParams.setShowGroups(true);
		searchParams.setSearchGroupOnly(true);
		searchParams.setShowContacts(false);
		searchParams.setShowFiles(true);
		searchParams.setKeyWord(keyword);
		searchParams.setSearchFrom(sourceTag);
		searchModel = new SearchTask(this, searchParams);
		searchModel.start();
	}

	@Override
	public boolean isSearchDeferred() {
		// Each cache page is taken only once, because removePage drops it after it is copied. A
		// second call returns false unless the cache has been filled again.
		boolean result = false;
		List<SearchResult> items = new ArrayList<SearchResult>();
		// 3: group results, 4: message results
		List<SearchResult> allCacheList = SearchAllCache.getInstance().getResultCache().getPageList(3);
		List<SearchResult> msgCacheList = SearchAllCache.getInstance().getResultCache().getPageList(4);
		int selectIndex = 0;
		if (allCacheList != null && allCacheList.size() > 0) {

			// When the server reported more data, only the first 10 are kept. For example, 15
			// cached groups with more to come give 10 rows, and selectIndex becomes 11, one past
			// the group block.
			if (SearchAllCache.getInstance().hasMoreData(3)) {
				allCacheList = SearchResultUtils.limitList(allCacheList, 10);
			}

			items.addAll(allCacheList);
			SearchAllCache.getInstance().getResultCache().removePage(3);
			selectIndex = allCacheList.size() + 1;
		}

		if (msgCacheList != null && msgCacheList.size() > 0) {
			if (SearchAllCache.getInstance().hasMoreData(4)) {
				msgCacheList = SearchResultUtils.limitList(msgCacheList, 10);
			}

			items.addAll(msgCacheList);
			SearchAllCache.getInstance().getResultCache().removePage(4);
		}

		// When nothing came from the cache the list is left alone and false is returned, so the
		// live task supplies the results.
		if (items.size() > 0) {
			Logger.debug("asos", "载入群聊页前置数据 ：" + items.size() + "条");
			Collections.sort(items);
			adapter.reset();
			adapter.appendItems(items, true);
			setListVisibility(View.VISIBLE);
			// Jumping to the message block happens only when the caller came from the message
			// type. Setting the type to -1 stops the jump from repeating on a later call.
			if (SearchAllCache.getInstance().getCurrentType() == 4) {
				mListView.setSelection(selectIndex);
				SearchAllCache.getInstance().setCurrentType(-1);
			}
			// Marks the task as loading so it does not fetch over the rows just shown from the
			// cache.
			searchModel.markAllLoading();
			result = true;
		}

		return result;
	}

	@Override
	protected void clearKeyword() {
		super.clearKeyword();
		// Flags the next search to come from the cache and as a refresh. The parameters reach the
		// presenter and the adapter only when a presenter exists.
		if (searchParams != null) {
			searchParams.setFromCache(true);
			searchParams.setRefresh(true);
			if (presenter != null) {
				presenter.setSearchModel(searchParams);
				if (adapter != null)
					adapter.setSearchParams(searchParams);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDetach; the view can be recreated while attached,
		// so skip registering again, or EventBus throws on a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClearFlagEvent(SearchClearEvent event) {
		clearView();
		clearKeyword();
		// Runs after clearKeyword so the reload uses the refreshed parameters.
		searchModel.reload();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}
}

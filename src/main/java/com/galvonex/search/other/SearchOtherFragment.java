/*
 * Shows a search results list that is filled first from the shared SearchAllCache and otherwise
 * from a SearchTask set up for network search. initData builds the SearchParam and starts the
 * task. isSearchDeferred moves cached pages 7 and 8 into the adapter and removes them from the
 * cache. A SearchClearEvent on the default EventBus clears the view, resets paging and results,
 * and reloads. The fragment registers for events in onActivityCreated and unregisters in onDetach.
 */
package com.galvonex.search.other;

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

public class SearchOtherFragment extends SearchBaseFragment {


    /**
     * The position is stored straight in the inherited mPosition field, not in fragment arguments.
     */
    public static SearchOtherFragment newInstance(int position) {
        SearchOtherFragment fragment = new SearchOtherFragment();
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    protected void initData() {
        searchParams = new SearchParam();
        searchParams.setShowHeader(true);
        searchParams.setShowFooter(false);
        searchParams.setPageSize(10);
        searchParams.setLimit(10);
        searchParams.setNetworkSearch(true);

        searchParams.setAutoSearch(autoSearch);
        searchParams.setReloadOnResume(reloadOnResume);
        // The task is built from searchParams, the same object that clearKeyword later changes and
        // hands to the presenter and adapter.
        searchModel = new SearchTask(this, searchParams);
        searchModel.start();
    }

    @Override
    public boolean isSearchDeferred() {
        // Returns true only when at least one cached row was shown. Example: 4 rows on page 7 and
        // more data on page 8 give those 4 rows plus whatever limitList returns for a cap of 10,
        // all sorted by SearchResult's own ordering, and bottom becomes 5.
        List<SearchResult> cacheLists = new ArrayList<>();

        List<SearchResult> taskList = SearchAllCache.getInstance().getResultCache().getPageList(7);
        List<SearchResult> otherList = SearchAllCache.getInstance().getResultCache().getPageList(8);
        int bottom = 0;
        if (taskList != null && taskList.size() > 0) {
            // AppItemHolder.bind reads this flag, and a false value there makes hasMore true,
            // which hides that row's footer.
            taskList.get(taskList.size() - 1).ifNextUpToLimit = false;
            cacheLists.addAll(taskList);
            bottom = taskList.size() + 1;
            // Each page is removed once it is used, so a second call finds nothing and returns
            // false unless the cache is filled again.
            SearchAllCache.getInstance().getResultCache().removePage(7);
        }
        if (otherList != null && otherList.size() > 0) {
            //limit 10 items
            if (SearchAllCache.getInstance().hasMoreData(8)) {
                List<SearchResult> limitedList = SearchResultUtils.limitList(otherList, 10);
                cacheLists.addAll(limitedList);
            } else {
                cacheLists.addAll(otherList);
            }
            SearchAllCache.getInstance().getResultCache().removePage(8);
        }
        if (cacheLists.size() > 0) {
            Logger.debug("asos", "载入其他页前置数据 ：" + cacheLists.size() + "条");
            Collections.sort(cacheLists);
            adapter.reset();
            adapter.appendItems(cacheLists, true);
            setListVisibility(View.VISIBLE);
            // The jump to bottom happens only when the cache's current type is 8. The type is then
            // reset to -1, so the jump happens once.
            if (SearchAllCache.getInstance().getCurrentType() == 8) {
                mListView.setSelection(bottom);
                SearchAllCache.getInstance().setCurrentType(-1);
            }
            searchModel.markAllLoading();
            return true;
        }
        return false;
    }

    @Override
    protected void clearKeyword() {
        super.clearKeyword();
        // The reset flags go on the shared param object. It is then sent to the presenter and,
        // only when a presenter exists, to the adapter.
        if (searchParams != null) {
            searchParams.setResetPage(true);
            searchParams.setResetResult(true);

            if (presenter != null) {
                presenter.setSearchModel(searchParams);
                if (adapter != null) {
                    adapter.setSearchParams(searchParams);
                }

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check avoids a second register call, which EventBus rejects for a subscriber that is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFlagEvent(SearchClearEvent event) {
        // clearKeyword runs before reload, so the reset flags are already on the params when the
        // reload starts.
        clearView();
        clearKeyword();
        searchModel.reload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
